/*
 * Carries the fields of one citation request, which Gson turns into JSON under the keys given by
 * @SerializedName or, where there is none, under the property name, and which can also be passed
 * between Android components as a Parcelable. Callers create it through Builder: the constructor
 * takes the publication type, source and list id, the setters add the parts one kind of
 * publication needs, and build hands the three required values to the private constructor, which
 * also fills key and npnd, before copying the rest across. The Parcel constructor and
 * writeToParcel walk the fields in the same fixed order, and CREATOR ties them together for
 * Android.
 */
package com.melvivik.writer.lib.projects.model.citation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melvivik.writer.lib.core.net.ApiEndpoints
import com.melvivik.writer.lib.projects.model.citation.book.PWPubNonPeriodical
import com.melvivik.writer.lib.projects.model.citation.journal.PWDOI
import com.melvivik.writer.lib.projects.model.citation.journal.PWPublicationJournal
import com.melvivik.writer.lib.projects.model.citation.music.PWMusicalRecording
import com.melvivik.writer.lib.projects.model.citation.website.PWPubOnLine
import com.melvivik.writer.lib.projects.model.citation.website.PWWebsite

/**
 * The empty primary constructor leaves every field null except appId, and both secondary
 * constructors delegate to it first.
 */
class PWAddCitationToProject() : Parcelable {
    @SerializedName("musicalrecording")
    @Expose
    var musicalRecording: PWMusicalRecording? = null

    /**
     * Not written to or read from the Parcel, so a copy rebuilt from a Parcel gets this default
     * again from the primary constructor.
     */
    @Expose
    private var appId: String? = "MobileApp"

    @SerializedName("pubtype")
    @Expose
    var pubType: PWPubType? = null

    @SerializedName("pubdatabase")
    @Expose
    var pubDatabase: PWPubDatabase? = null

    @SerializedName("contributors")
    @Expose
    var contributors: List<PWContributor>? = null

    @Expose
    var source: String? = null

    @SerializedName("listid")
    @Expose
    var listId: String? = null

    @SerializedName("datasource")
    @Expose
    var dataSource: String? = null

    @Expose
    var date: String? = null

    @Expose
    var oclc: String? = null

    @Expose
    var journal: PWJournal? = null

    @SerializedName("pubjournal")
    @Expose
    var pubJournal: PWPublicationJournal? = null

    /**
     * Builder has no setter for book, so it can only be set on the built object directly; it is
     * parceled as a String array.
     */
    @Expose
    var book: Array<String>? = null

    @SerializedName("pubnonperiodical")
    @Expose
    var pubNonPeriodical: PWPubNonPeriodical? = null

    @SerializedName("website")
    @Expose
    var webSite: PWWebsite? = null

    @SerializedName("pubonline")
    @Expose
    var pubOnLine: PWPubOnLine? = null

    /**
     * Like book, style has no Builder setter and stays null unless assigned after build.
     */
    @Expose
    var style: String? = null

    /**
     * Private, so it is filled only through the builder path (from ApiEndpoints) or from a Parcel,
     * and leaves the object only through serialization.
     */
    @Expose
    private var key: String? = null

    /**
     * Set to "yes" only by the builder path constructor; an object made with the empty constructor
     * keeps null here.
     */
    @Expose
    private var npnd: String? = null

    @Expose
    var doi: PWDOI? = null

    /**
     * Reads in exactly the order writeToParcel writes, so adding, removing or moving a field in
     * one must be mirrored in the other or every later value is read from the wrong slot; appId is
     * not read and keeps its default.
     */
    protected constructor(source: Parcel) : this() {
        pubType = source.readParcelable(PWPubType::class.java!!.getClassLoader())
        pubDatabase = source.readParcelable(PWPubDatabase::class.java!!.getClassLoader())
        // Rebuilds each element with PWContributor.CREATOR; a list written as null by
        // writeTypedList comes back as null rather than empty.
        contributors = source.createTypedArrayList(PWContributor.CREATOR)
        this.source = source.readString()
        listId = source.readString()
        dataSource = source.readString()
        date = source.readString()
        oclc = source.readString()
        journal = source.readParcelable(PWJournal::class.java!!.getClassLoader())
        pubJournal = source.readParcelable(PWPublicationJournal::class.java!!.getClassLoader())
        book = source.createStringArray()
        pubNonPeriodical = source.readParcelable(PWPubNonPeriodical::class.java!!.getClassLoader())
        webSite = source.readParcelable(PWWebsite::class.java!!.getClassLoader())
        pubOnLine = source.readParcelable(PWPubOnLine::class.java!!.getClassLoader())
        style = source.readString()
        key = source.readString()
        npnd = source.readString()
        doi = source.readParcelable(PWDOI::class.java!!.getClassLoader())
        musicalRecording = source.readParcelable(PWMusicalRecording::class.java!!.getClassLoader())
    }

    /**
     * Reached only from Builder.build, so every built request carries the three required values
     * plus a key from ApiEndpoints and npnd "yes".
     */
    private constructor(pubType: PWPubType, source: String, listId: String) : this() {
        this.pubType = pubType
        this.source = source
        this.listId = listId
        this.key = ApiEndpoints.getCitationGenerateKey()
        this.npnd = "yes"
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Nested objects go through writeParcelable, which writes a null marker for a null field, so
     * any combination of unset parts round-trips as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(this.pubType, flags)
        dest.writeParcelable(this.pubDatabase, flags)
        dest.writeTypedList(this.contributors)
        dest.writeString(this.source)
        dest.writeString(this.listId)
        dest.writeString(this.dataSource)
        dest.writeString(this.date)
        dest.writeString(this.oclc)
        dest.writeParcelable(this.journal, flags)
        dest.writeParcelable(this.pubJournal, flags)
        dest.writeStringArray(this.book)
        dest.writeParcelable(this.pubNonPeriodical, flags)
        dest.writeParcelable(this.webSite, flags)
        dest.writeParcelable(this.pubOnLine, flags)
        dest.writeString(this.style)
        dest.writeString(this.key)
        dest.writeString(this.npnd)
        dest.writeParcelable(this.doi, flags)
        dest.writeParcelable(this.musicalRecording, flags)
    }

    /**
     * Several set*Object methods assign contributors, so the last one called wins:
     * setBookObject(a, p) followed by setWebsiteObject(b, w, o) leaves contributors b,
     * pubNonPeriodical p, website w and pubOnLine o.
     */
    class Builder(
            private val pubType: PWPubType,
            private val source: String,
            private val listId: String) {

        private var contributors: List<PWContributor>? = null
        private var pubNonPeriodical: PWPubNonPeriodical? = null
        private var pubDatabase: PWPubDatabase? = null
        private var journal: PWJournal? = null
        private var pubJournal: PWPublicationJournal? = null
        private var website: PWWebsite? = null
        private var pubOnLine: PWPubOnLine? = null
        private var doi: PWDOI? = null
        private var date: String? = null
        private var oclc: String? = null
        private var dataSource: String? = null
        private var musicalRecording: PWMusicalRecording? = null

        fun setBookObject(contributors: List<PWContributor>, pubNonPeriodical: PWPubNonPeriodical): Builder {
            this.contributors = contributors
            this.pubNonPeriodical = pubNonPeriodical
            return this
        }

        fun setJournalObject(pubDatabase: PWPubDatabase, contributors: List<PWContributor>,
                             journal: PWJournal, pubJournal: PWPublicationJournal, doi: PWDOI): Builder {
            this.pubDatabase = pubDatabase
            this.contributors = contributors
            this.journal = journal
            this.pubJournal = pubJournal
            this.doi = doi
            return this
        }

        fun setWebsiteObject(contributors: List<PWContributor>, website: PWWebsite, pubOnLine: PWPubOnLine): Builder {
            this.contributors = contributors
            this.website = website
            this.pubOnLine = pubOnLine
            return this
        }

        /**
         * Assigns exactly the same two fields as setBookObject.
         */
        fun setChapterObject(contributors: List<PWContributor>, pubNonPeriodical: PWPubNonPeriodical): Builder {
            this.contributors = contributors
            this.pubNonPeriodical = pubNonPeriodical
            return this
        }

        fun setDate(date: String): Builder {
            this.date = date
            return this
        }

        fun setOclc(oclc: String): Builder {
            this.oclc = oclc
            return this
        }

        fun setDataSource(dataSource: String): Builder {
            this.dataSource = dataSource
            return this
        }

        fun setMusicalRecordingObject(contributors: List<PWContributor>, musicalRecording: PWMusicalRecording): Builder {
            this.contributors = contributors
            this.musicalRecording = musicalRecording
            return this
        }

        /**
         * Each call makes a new object from the current builder state; anything never set stays
         * null on the result.
         */
        fun build(): PWAddCitationToProject {

            // The constructor runs first so key and npnd are set before the optional fields are
            // copied in.
            val project = PWAddCitationToProject(pubType, source, listId)
            project.pubDatabase = pubDatabase
            project.contributors = contributors
            project.pubNonPeriodical = pubNonPeriodical
            project.journal = journal
            project.pubJournal = pubJournal
            project.webSite = website
            project.pubOnLine = pubOnLine
            project.doi = doi
            project.oclc = oclc
            project.date = date
            project.dataSource = dataSource
            project.musicalRecording = musicalRecording
            return project
        }
    }

    /**
     * Android finds this object through the CREATOR name when unparceling; newArray returns an
     * array of nulls of the requested size.
     */
    companion object CREATOR : Parcelable.Creator<PWAddCitationToProject> {
        override fun createFromParcel(parcel: Parcel): PWAddCitationToProject {
            return PWAddCitationToProject(parcel)
        }

        override fun newArray(size: Int): Array<PWAddCitationToProject?> {
            return arrayOfNulls(size)
        }
    }
}
