package com.melvivik.writer.lib.citation.model.response.ebsco

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One identifier of a journal (its type, such as issn-print, and value).
 */
class Identifier {
    @Expose
    @SerializedName("type")
    var type : String? = null

    @Expose
    @SerializedName("value")
    var value : String? = null
}
