/*
 * Gson model of one page of search results, with the item list and previous, next and total
 * counts.
 */
package com.melvivik.writer.lib.citation.model.response.ebsco

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class EBSCOResponse {
    @Expose
    @SerializedName("items")
    var items : List<EBSCOItem>? = null

    /**
     * Counts stay null when their keys are absent.
     */
    @Expose
    @SerializedName("nextCount")
    var nextCount : Int? = null

    @Expose
    @SerializedName("prevCount")
    var prevCount : Int? = null

    @Expose
    @SerializedName("resultCount")
    var resultCount : Int? = null

}
