/*
 * Holds a website's online publication details: title, url, an inst string and the publication
 * date as separate day, month and year strings. A parallel set of day, month and year strings
 * records when the page was accessed.
 */
package com.melvivik.writer.lib.citation.model.response.website

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PubOnline {

    @Expose
    var day: String? = null
    /**
     * The annotation repeats the property name, so the JSON key is dayAccessed with or without it.
     */
    @SerializedName("dayAccessed")
    @Expose
    var dayAccessed: String? = null
    @Expose
    var inst: String? = null
    @Expose
    var month: String? = null
    @SerializedName("monthAccessed")
    @Expose
    var monthAccessed: String? = null
    @Expose
    var title: String? = null
    @Expose
    var url: String? = null
    @Expose
    var year: String? = null
    @SerializedName("yearAccessed")
    @Expose
    var yearAccessed: String? = null

}
