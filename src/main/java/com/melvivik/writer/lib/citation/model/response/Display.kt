/*
 * Holds display strings for a result item. Every field is a nullable String, including year, so
 * values are used as the JSON gives them.
 */
package com.melvivik.writer.lib.citation.model.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Display {
    @Expose
    var city: String? = null
    /**
     * The Kotlin name differs from the wire key "page_title".
     */
    @Expose
    @SerializedName("page_title")
    var pageTitle: String? = null
    @Expose
    var publisher: String? = null
    @Expose
    var title: String? = null
    @Expose
    var titleurl: String? = null
    @Expose
    var year: String? = null
}
