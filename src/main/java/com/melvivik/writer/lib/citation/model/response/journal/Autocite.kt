/*
 * Gson model holding a single search string, null when absent.
 */
package com.melvivik.writer.lib.citation.model.response.journal

import com.google.gson.annotations.Expose

class Autocite {
    @Expose
    var search : String? = null
}
