/*
 * Gson model of an issue's day, month, year, volume, issue and publisher, all kept as the strings
 * sent, so no date or number parsing happens here.
 */
package com.melvivik.writer.lib.citation.model.response.ebsco

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PublicationInfo {
    @Expose
    @SerializedName("day")
    var day : String? = null

    @Expose
    @SerializedName("issue")
    var issue : String? = null

    @Expose
    @SerializedName("month")
    var month : String? = null

    @Expose
    @SerializedName("publisher")
    var publisher : String? = null

    @Expose
    @SerializedName("volume")
    var volume : String? = null

    @Expose
    @SerializedName("year")
    var year : String? = null
}
