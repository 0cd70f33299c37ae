/*
 * Gson model for a book search reply, holding its result list.
 */
package com.melvivik.writer.lib.citation.model.response.book

import com.google.gson.annotations.Expose
import com.melvivik.writer.lib.citation.model.response.Result

class BooksResponse {
    @Expose
    var results : List<Result>? = null
}
