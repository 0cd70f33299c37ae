/*
 * Gathers what is known about a website source: the website, contributors, online publication
 * details, publication type, a source string and an autocite object.
 */
package com.melvivik.writer.lib.citation.model.response.website

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melvivik.writer.lib.citation.model.PWContributor
import com.melvivik.writer.lib.citation.model.response.journal.Autocite
import com.melvivik.writer.lib.citation.model.response.PubType

class WebData {
    @Expose
    var autocite: Autocite? = null
    @Expose
    var contributors: List<PWContributor>? = null
    /**
     * Read from the lowercase key pubonline rather than from the property name pubOnline.
     */
    @SerializedName("pubonline")
    @Expose
    var pubOnline: PubOnline? = null
    @SerializedName("pubtype")
    @Expose
    var pubType: PubType? = null
    @Expose
    var source: String? = null
    @Expose
    var website: Website? = null

}
