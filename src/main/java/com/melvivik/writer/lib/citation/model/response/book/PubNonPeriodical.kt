/*
 * Gson model of a non-periodical publication's city, publisher, title and year, all kept as
 * nullable strings.
 */
package com.melvivik.writer.lib.citation.model.response.book

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PubNonPeriodical {
    @Expose
    var city : String? = null

    @Expose
    var publisher : String? = null

    /**
     * Filled from the JSON key search.
     */
    @Expose
    @SerializedName("search")
    var searchTerm : String? = null

    @Expose
    var title : String? = null

    @Expose
    var year : String? = null
}
