/*
 * Gson model for a chapter search reply; results stays null when absent.
 */
package com.melvivik.writer.lib.citation.model.response.book

import com.google.gson.annotations.Expose
import com.melvivik.writer.lib.citation.model.response.Result

class ChaptersResponse {
    @Expose
    var results : List<Result>? = null
}
