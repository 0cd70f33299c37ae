/*
 * Gson model of a journal search reply: provider details and a result list.
 */
package com.melvivik.writer.lib.citation.model.response.journal

import com.google.gson.annotations.Expose
import com.melvivik.writer.lib.citation.model.response.Result

class JournalResponse {
    @Expose
    var provider : Provider? = null

    @Expose
    var results : List<Result>? = null
}
