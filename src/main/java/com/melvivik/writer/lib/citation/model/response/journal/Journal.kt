package com.melvivik.writer.lib.citation.model.response.journal

import com.google.gson.annotations.Expose

/**
 * The journal a search result or a generate request names.
 */
class Journal {
    @Expose
    var title : String? = null
}
