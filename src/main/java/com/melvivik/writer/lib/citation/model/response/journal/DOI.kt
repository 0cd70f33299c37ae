/*
 * Gson model holding one doi string, null when absent.
 */
package com.melvivik.writer.lib.citation.model.response.journal

import com.google.gson.annotations.Expose

class DOI {
    @Expose
    var doi : String? = null
}
