/*
 * Gson model of a journal's identifier list, ISSN and publication name, each read from the JSON
 * key its SerializedName gives.
 */
package com.melvivik.writer.lib.citation.model.response.ebsco

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class JInfo {
    @Expose
    @SerializedName("identifiers")
    var identifiers : List<Identifier>? = null

    @Expose
    @SerializedName("issn")
    var issn : String? = null

    @Expose
    @SerializedName("publication")
    var publication : String? = null
}
