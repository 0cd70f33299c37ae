/*
 * Builds the JSON body for a citation-generation call and keeps the wire field names in
 * @SerializedName. Callers create a Builder with source and style, pick one set*Object method for
 * the kind of source, then call build(). build() runs the private constructor, which stamps
 * source, style, a key and npnd, and then copies every builder field onto the new request. Fields
 * the chosen setter does not touch stay null on the request.
 */
package com.melvivik.writer.lib.citation.model.generate

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melvivik.writer.lib.citation.model.PWContributor
import com.melvivik.writer.lib.citation.model.response.PubDatabase
import com.melvivik.writer.lib.citation.model.response.PubType
import com.melvivik.writer.lib.citation.model.response.book.PubNonPeriodical
import com.melvivik.writer.lib.citation.model.response.journal.DOI
import com.melvivik.writer.lib.citation.model.response.journal.Journal
import com.melvivik.writer.lib.citation.model.response.journal.PublicationJournal
import com.melvivik.writer.lib.citation.model.response.music.MusicalRecording
import com.melvivik.writer.lib.citation.model.response.website.PubOnline
import com.melvivik.writer.lib.citation.model.response.website.Website
import com.melvivik.writer.lib.core.net.ApiEndpoints

/**
 * The no-argument constructor is private, so code outside this class gets instances only through
 * Builder.build().
 */
class GenerateCitationRequest private constructor(){
    @Expose
    var book: List<Any>? = null
    @Expose
    var contributors: List<PWContributor>? = null
    @Expose
    var doi: DOI? = null
    @Expose
    var journal: Journal? = null
    @Expose
    @SerializedName("musicalrecording")
    var musicalRecording: MusicalRecording? = null
    @Expose
    @SerializedName("pubdatabase")
    var pubDatabase: PubDatabase? = null
    @Expose
    @SerializedName("pubnonperiodical")
    var pubNonPeriodical: PubNonPeriodical? = null
    @Expose
    @SerializedName("pubonline")
    var pubOnline: PubOnline? = null
    @Expose
    @SerializedName("pubtype")
    var pubType: PubType? = null
    @Expose
    @SerializedName("pubjournal")
    var publicationJournal: PublicationJournal? = null
    @Expose
    var website: Website? = null

    /**
     * source, style, key and npnd are filled only by the two-argument constructor, never by the
     * Builder setters.
     */
    @Expose
    var source: String? = null
    @Expose
    var style: String? = null
    @Expose
    var key: String? = null
    @Expose
    var npnd: String? = null

    /**
     * Runs before build() copies the builder fields, so those copies cannot overwrite these four
     * values. The key comes from ApiEndpoints on every build, and npnd is always the literal
     * "yes".
     */
    private constructor(source: String, style: String) : this() {
        this.source = source
        this.style = style
        this.key = ApiEndpoints.getCitationGenerateKey()
        this.npnd = "yes"
    }

    /**
     * The private no-argument constructor forces callers to supply source and style. Its
     * empty-string defaults only exist because that constructor runs first.
     */
    class Builder private constructor(){
        private var contributors: List<PWContributor>? = null
        private var doi: DOI?= null
        private var journal: Journal?= null
        private var musicalRecording: MusicalRecording?= null
        private var pubDatabase: PubDatabase? = null
        private var pubNonPeriodical: PubNonPeriodical? = null
        private var pubOnLine: PubOnline? = null
        private var pubType: PubType? = null
        private var publicationJournal: PublicationJournal? = null
        private var website: Website? = null
        private var source: String = ""
        private var style: String = ""

        constructor(source:String, style:String) : this(){
            this.source = source
            this.style = style
        }

        /**
         * The apply block assigns all ten builder fields, including nulls, so the request mirrors
         * exactly what the setters left. For example, after setWebsiteObject, journal, doi and
         * pubDatabase arrive as null.
         */
        fun build(): GenerateCitationRequest{
            val generateCitationRequest = GenerateCitationRequest(source, style)
            generateCitationRequest.apply { contributors = this@Builder.contributors
                                             pubNonPeriodical = this@Builder.pubNonPeriodical
                                             journal = this@Builder.journal
                                             publicationJournal = this@Builder.publicationJournal
                                             musicalRecording = this@Builder.musicalRecording
                                             website = this@Builder.website
                                             pubOnline = this@Builder.pubOnLine
                                             pubType = this@Builder.pubType
                                             pubDatabase = this@Builder.pubDatabase
                                             doi = this@Builder.doi }
            return  generateCitationRequest
        }

        /**
         * Sets the same three fields as setChapterObject. Book and chapter requests are told apart
         * only by the contents of pubNonPeriodical and pubType.
         */
        fun setBookObject(contributors: List<PWContributor>, pubNonPeriodical: PubNonPeriodical, pubType: PubType): Builder{
            this.contributors = contributors
            this.pubNonPeriodical = pubNonPeriodical
            this.pubType = pubType
            return this
        }

        fun setChapterObject(contributors: List<PWContributor>, pubNonPeriodical: PubNonPeriodical, pubType: PubType): Builder{
            this.contributors = contributors
            this.pubNonPeriodical = pubNonPeriodical
            this.pubType = pubType
            return this
        }

        /**
         * This is the only setter that fills journal, pubDatabase, publicationJournal and doi.
         * Another set*Object call made later replaces contributors and pubType but leaves these
         * four in place.
         */
        fun setJournalObject(contributors: List<PWContributor>, journal: Journal, pubType: PubType, pubDatabase: PubDatabase, publicationJournal: PublicationJournal, doi: DOI): Builder{
            this.contributors = contributors
            this.journal = journal
            this.pubType = pubType
            this.pubDatabase = pubDatabase
            this.publicationJournal = publicationJournal
            this.doi = doi
            return this
        }

        fun setMusicalRecordingObject(contributors: List<PWContributor>, musicalRecording: MusicalRecording, pubType: PubType): Builder{
            this.contributors = contributors
            this.musicalRecording = musicalRecording
            this.pubType = pubType
            return this
        }

        /**
         * This is the only setter that fills website and pubOnLine. pubOnLine is copied to the
         * request's pubOnline, which is sent as "pubonline".
         */
        fun setWebsiteObject(contributors: List<PWContributor>, website: Website, pubOnLine: PubOnline, pubType: PubType): Builder{
            this.contributors = contributors
            this.website = website
            this.pubOnLine = pubOnLine
            this.pubType = pubType
            return this
        }

    }

}
