/*
 * Gson model of one search hit: title, author, date, abstract, body HTML, links and nested
 * journal, article and publication details, each read from the JSON key its SerializedName gives.
 */
package com.melvivik.writer.lib.citation.model.response.ebsco

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melvivik.writer.lib.citation.model.response.PubDatabase

class EBSCOItem {
    @Expose
    @SerializedName("articleInfo")
    var articleInfo : ArticleInfo? = null

    @Expose
    @SerializedName("author")
    var author : String? = null

    @Expose
    @SerializedName("date")
    var date : String? = null

    /**
     * Read from the JSON key ebsabstract.
     */
    @Expose
    @SerializedName("ebsabstract")
    var ebsAbstract : String? = null

    /**
     * Read from the JSON key abody.
     */
    @Expose
    @SerializedName("abody")
    var htmlContent : String? = null

    /**
     * Nested journal identifiers, ISSN and publication name, decoded through JInfo.
     */
    @Expose
    @SerializedName("jinfo")
    var jinfo : JInfo? = null

    @Expose
    @SerializedName("plink")
    var pLink : String? = null

    @Expose
    @SerializedName("pdflink")
    var pdfLink : String? = null

    @Expose
    @SerializedName("pubdatabase")
    var pubDatabase : PubDatabase? = null

    @Expose
    @SerializedName("pubInfo")
    var pubInfo : PublicationInfo? = null

    @Expose
    @SerializedName("publication")
    var publication : String? = null

    @Expose
    @SerializedName("title")
    var title : String? = null

}
