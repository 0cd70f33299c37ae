/*
 * Holds a publication type as a main value and an optional suffix, both nullable strings.
 */
package com.melvivik.writer.lib.citation.model.response

import com.google.gson.annotations.Expose

class PubType {
    @Expose
    var main: String? = null
    @Expose
    var suffix: String? = null
}
