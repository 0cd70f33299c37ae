/*
 * Gson model of a journal publication's title, date parts, volume, issue and page range; start and
 * end are strings here, unlike the integer page fields in ArticleInfo.
 */
package com.melvivik.writer.lib.citation.model.response.journal

import com.google.gson.annotations.Expose

class PublicationJournal {
    @Expose
    var day : String? = null

    @Expose
    var end : String? = null

    @Expose
    var issue : String? = null

    @Expose
    var month : String? = null

    @Expose
    var start : String? = null

    @Expose
    var title : String? = null

    @Expose
    var volume : String? = null

    @Expose
    var year : String? = null
}
