/*
 * Pairs one item's Data with its Display strings; either one may be null.
 */
package com.melvivik.writer.lib.citation.model.response

import com.google.gson.annotations.Expose

class Result {
    @Expose
    var data: Data? = null
    @Expose
    var display: Display? = null
}
