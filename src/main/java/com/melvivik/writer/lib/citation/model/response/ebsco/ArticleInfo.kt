/*
 * Gson model of an article's abstract, contributors, document and publication types, subject
 * terms, title and page range, each read from the JSON key its SerializedName gives.
 */
package com.melvivik.writer.lib.citation.model.response.ebsco

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melvivik.writer.lib.citation.model.PWContributor

class ArticleInfo {
    @Expose
    @SerializedName("artAbstract")
    var artAbstract : String? = null

    @Expose
    @SerializedName("assensionUI")
    var assertionUI : String? = null

    @Expose
    @SerializedName("contributors")
    var contributors : List<PWContributor>? = null

    @Expose
    @SerializedName("docType")
    var docType : String? = null

    @Expose
    @SerializedName("pubType")
    var pubType : String? = null

    @Expose
    @SerializedName("subjectTerms")
    var subjectTerms : List<SubjectTerm>? = null

    @Expose
    @SerializedName("title")
    var title : String? = null

    @Expose
    @SerializedName("start")
    var start : Int? = 0

    /**
     * end is copied from start's initial 0 when the object is built, before Gson reads the JSON,
     * so a JSON start of 5 with no end leaves end at 0.
     */
    @Expose
    @SerializedName("end")
    var end : Int? = start

}
