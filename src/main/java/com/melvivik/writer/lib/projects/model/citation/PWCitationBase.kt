/*
 * Gathers the fields of one citation, its text, ids, style, list, type and every per-type part
 * such as website, journal, book and recording data, so the whole record can be passed between
 * Android components as a Parcelable. No Gson annotations appear here, so the JSON key of each
 * field, if Gson is used, is its property name. The Parcel constructor and writeToParcel handle
 * the same nineteen fields in the same order, and CREATOR connects them.
 */
package com.melvivik.writer.lib.projects.model.citation

import android.os.Parcel
import android.os.Parcelable

import com.melvivik.writer.lib.projects.model.citation.book.PWOther
import com.melvivik.writer.lib.projects.model.citation.book.PWPubNonPeriodical
import com.melvivik.writer.lib.projects.model.citation.journal.PWDOI
import com.melvivik.writer.lib.projects.model.citation.journal.PWISSN
import com.melvivik.writer.lib.projects.model.citation.journal.PWPublicationJournal
import com.melvivik.writer.lib.projects.model.citation.music.PWMusicalRecording
import com.melvivik.writer.lib.projects.model.citation.website.PWPubOnLine
import com.melvivik.writer.lib.projects.model.citation.website.PWWebsite

class PWCitationBase() : Parcelable {

    var citation: String? = null
    var id: String? = null
    var revisionId: String? = null
    var source: String? = null
    var style: String? = null
    var listId: String? = null
    var date: String? = null
    var type: String? = null
    var contributors: List<PWContributor>? = null
    var webSite: PWWebsite? = null
    var pubOnLine: PWPubOnLine? = null
    var pubType: PWPubType? = null
    var pubNonPeriodical: PWPubNonPeriodical? = null
    var issn: PWISSN? = null
    var pubJournal: PWPublicationJournal? = null
    var doi: PWDOI? = null
    var other: PWOther? = null
    /**
     * A nested PWAutoCite, parceled through its own writeToParcel and CREATOR like the other
     * nested parts.
     */
    var autoCite: PWAutoCite? = null
    var musicalRecording: PWMusicalRecording? = null

    /**
     * Mirrors writeToParcel field for field; a change to the order in either place shifts every
     * later read, so both must be edited together.
     */
    protected constructor(`in`: Parcel) : this() {
        this.citation = `in`.readString()
        this.id = `in`.readString()
        this.revisionId = `in`.readString()
        this.source = `in`.readString()
        this.style = `in`.readString()
        this.listId = `in`.readString()
        this.date = `in`.readString()
        this.type = `in`.readString()
        // Each contributor is rebuilt by PWContributor.CREATOR; a null list written by
        // writeTypedList is read back as null.
        this.contributors = `in`.createTypedArrayList(PWContributor.CREATOR)
        // Each nested part is read with its own class's class loader so Android can find that
        // class's CREATOR.
        this.webSite = `in`.readParcelable(PWWebsite::class.java.classLoader)
        this.pubOnLine = `in`.readParcelable(PWPubOnLine::class.java.classLoader)
        this.pubType = `in`.readParcelable(PWPubType::class.java.classLoader)
        this.pubNonPeriodical = `in`.readParcelable(PWPubNonPeriodical::class.java.classLoader)
        this.issn = `in`.readParcelable(PWISSN::class.java.classLoader)
        this.pubJournal = `in`.readParcelable(PWPublicationJournal::class.java.classLoader)
        this.doi = `in`.readParcelable(PWDOI::class.java.classLoader)
        this.other = `in`.readParcelable(PWOther::class.java.classLoader)
        this.autoCite = `in`.readParcelable(PWAutoCite::class.java.classLoader)
        this.musicalRecording = `in`.readParcelable(PWMusicalRecording::class.java.classLoader)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes eight strings, then the contributors list, then ten nested parcelables; null strings
     * and null nested objects are stored as null markers and come back as null.
     */
    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(this.citation)
        parcel.writeString(this.id)
        parcel.writeString(this.revisionId)
        parcel.writeString(this.source)
        parcel.writeString(this.style)
        parcel.writeString(this.listId)
        parcel.writeString(this.date)
        parcel.writeString(this.type)
        parcel.writeTypedList(this.contributors)
        // The flags value i is passed on unchanged to every nested object.
        parcel.writeParcelable(this.webSite, i)
        parcel.writeParcelable(this.pubOnLine, i)
        parcel.writeParcelable(this.pubType, i)
        parcel.writeParcelable(this.pubNonPeriodical, i)
        parcel.writeParcelable(this.issn, i)
        parcel.writeParcelable(this.pubJournal, i)
        parcel.writeParcelable(this.doi, i)
        parcel.writeParcelable(this.other, i)
        parcel.writeParcelable(this.autoCite, i)
        parcel.writeParcelable(this.musicalRecording, i)
    }

    companion object CREATOR : Parcelable.Creator<PWCitationBase> {
        override fun createFromParcel(parcel: Parcel): PWCitationBase {
            return PWCitationBase(parcel)
        }

        override fun newArray(i: Int): Array<PWCitationBase?> {
            return arrayOfNulls(i)
        }
    }
}
