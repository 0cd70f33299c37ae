/*
 * Gson model of one subject term and its type, both nullable strings.
 */
package com.melvivik.writer.lib.citation.model.response.ebsco

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class SubjectTerm {
    @Expose
    @SerializedName("term")
    var term : String? = null

    @Expose
    @SerializedName("type")
    var type : String? = null
}
