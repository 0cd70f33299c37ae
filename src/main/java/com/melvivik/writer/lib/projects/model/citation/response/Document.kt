/*
 * Holds the full record behind a citation. It has string metadata such as id, revision, style and
 * publication type, plus nested Parcelable parts for websites, online publications, books,
 * chapters, journals, ISSN, DOI, databases and musical recordings. Gson fills it from JSON, and
 * SerializedName maps keys such as _id, _rev and pubjournal onto the properties. The Parcel
 * constructor and writeToParcel must list the same fields in the same order, and CitationDetails
 * nests a Document inside its own parcel.
 */
package com.melvivik.writer.lib.projects.model.citation.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.melvivik.writer.lib.projects.model.citation.PWAutoCite
import com.melvivik.writer.lib.projects.model.citation.PWContributor
import com.melvivik.writer.lib.projects.model.citation.PWJournal
import com.melvivik.writer.lib.projects.model.citation.PWPubType
import com.melvivik.writer.lib.projects.model.citation.book.PWChapter
import com.melvivik.writer.lib.projects.model.citation.book.PWOther
import com.melvivik.writer.lib.projects.model.citation.book.PWPubNonPeriodical
import com.melvivik.writer.lib.projects.model.citation.journal.PWDOI
import com.melvivik.writer.lib.projects.model.citation.journal.PWISSN
import com.melvivik.writer.lib.projects.model.citation.journal.PWPublicationJournal
import com.melvivik.writer.lib.projects.model.citation.music.PWMusicalRecording
import com.melvivik.writer.lib.projects.model.citation.website.PWPubOnLine
import com.melvivik.writer.lib.projects.model.citation.website.PWWebsite

class Document(): Parcelable {
    @Expose
    @SerializedName("_id")
    var id: String? = null

    @Expose
    @SerializedName("_rev")
    var revId: String? = null

    @Expose
    var source: String? = null

    @Expose
    var style: String? = null

    @Expose
    var npnd: String? = null

    @Expose
    @SerializedName("website")
    var webSite: PWWebsite? = null

    @Expose
    @SerializedName("pubonline")
    var pubOnLine: PWPubOnLine? = null

    @Expose
    var key: String? = null

    @Expose
    @SerializedName("pubtype")
    var pubType: PWPubType? = null

    @Expose
    @SerializedName("listid")
    var listId: String? = null

    @Expose
    var date: String? = null

    @Expose
    var type: String? = null

    /**
     * This list is nullable and parcelled with writeTypedList, which records a null list
     * differently from an empty one, so both null and empty survive a round trip.
     */
    @Expose
    var contributors: List<PWContributor>? = null

    @Expose
    @SerializedName("pubnonperiodical")
    var pubNonPeriodical: PWPubNonPeriodical? = null

    @Expose
    @SerializedName("pubjournal")
    var pubJournal: PWPublicationJournal? = null

    @Expose
    var issn: PWISSN? = null

    @Expose
    var journal: PWJournal? = null

    @Expose
    @SerializedName("publication_type")
    var publicationType: String? = null

    @Expose
    @SerializedName("datasource")
    var dataSource: String? = null

    @Expose
    var doi: PWDOI? = null

    @Expose
    var other: PWOther? = null

    @Expose
    @SerializedName("autocite")
    var autoCite: PWAutoCite? = null

    @Expose
    @SerializedName("pubdatabase")
    var pubDatabase: PublicationDatabase? = null

    @Expose
    @SerializedName("musicalrecording")
    var musicalRecording: PWMusicalRecording? = null

    @Expose
    @SerializedName("chapter")
    var chapter: PWChapter? = null

    // Nested book entries are kept untyped and are not parcelled.
    @Expose
    var book: List<Any>? = null

    // Parcelable Boilerplate.
    protected constructor(source: Parcel): this() {
        // The reads mirror writeToParcel one for one, 25 fields in the same order. A new property
        // must go at the same position on both sides, or every later read takes the wrong bytes.
        // book is never read, so a Document rebuilt from a Parcel keeps null for it.
        id                      = source.readString()
        revId                   = source.readString()
        // this. is required here because the constructor parameter is also named source, so the
        // bare name refers to the Parcel, not the property.
        this.source             = source.readString()
        style                   = source.readString()
        npnd                    = source.readString()
        // Each nested part is read with its own class's loader so readParcelable can resolve the
        // class name that writeParcelable stored. A part that was null when written comes back
        // null.
        webSite                 = source.readParcelable(PWWebsite::class.java.classLoader)
        pubOnLine               = source.readParcelable(PWPubOnLine::class.java.classLoader)
        key                     = source.readString()
        pubType                 = source.readParcelable(PWPubType::class.java.classLoader)
        listId                  = source.readString()
        date                    = source.readString()
        type                    = source.readString()
        // The reader needs PWContributor.CREATOR because writeTypedList stores no class names.
        // Every element is rebuilt as a PWContributor, and a list written as null comes back null.
        contributors            = source.createTypedArrayList(PWContributor.CREATOR)
        pubNonPeriodical        = source.readParcelable(PWPubNonPeriodical::class.java.classLoader)
        pubJournal              = source.readParcelable(PWPublicationJournal::class.java.classLoader)
        issn                    = source.readParcelable(PWISSN::class.java.classLoader)
        journal                 = source.readParcelable(PWJournal::class.java.classLoader)
        publicationType         = source.readString()
        dataSource              = source.readString()
        doi                     = source.readParcelable(PWDOI::class.java.classLoader)
        other                   = source.readParcelable(PWOther::class.java.classLoader)
        autoCite                = source.readParcelable(PWAutoCite::class.java.classLoader)
        pubDatabase             = source.readParcelable(PublicationDatabase::class.java.classLoader)
        musicalRecording        = source.readParcelable(PWMusicalRecording::class.java.classLoader)
        chapter                 = source.readParcelable(PWChapter::class.java.classLoader)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Inside with(parcel), this is the Parcel, so each this.write call writes to it. flags is
     * forwarded to every nested writeParcelable.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) = with (parcel) {
        this.writeString(id)
        this.writeString(revId)
        this.writeString(source)
        this.writeString(style)
        this.writeString(npnd)
        this.writeParcelable(webSite, flags)
        this.writeParcelable(pubOnLine, flags)
        this.writeString(key)
        this.writeParcelable(pubType, flags)
        this.writeString(listId)
        this.writeString(date)
        this.writeString(type)
        // Elements are written without their class, so an instance of a PWContributor subclass
        // would come back as a plain PWContributor.
        this.writeTypedList(contributors)
        this.writeParcelable(pubNonPeriodical, flags)
        this.writeParcelable(pubJournal, flags)
        this.writeParcelable(issn, flags)
        this.writeParcelable(journal, flags)
        this.writeString(publicationType)
        this.writeString(dataSource)
        this.writeParcelable(doi, flags)
        this.writeParcelable(other, flags)
        this.writeParcelable(autoCite, flags)
        this.writeParcelable(pubDatabase, flags)
        this.writeParcelable(musicalRecording, flags)
        this.writeParcelable(chapter, flags)
    }

    /**
     * createFromParcel delegates to the protected parcel constructor, which the companion can
     * reach because it lives inside the class.
     */
    companion object CREATOR : Parcelable.Creator<Document> {
        override fun createFromParcel(source: Parcel): Document {
            return Document(source)
        }

        override fun newArray(size: Int): Array<Document?> {
            return arrayOfNulls(size)
        }
    }
}
