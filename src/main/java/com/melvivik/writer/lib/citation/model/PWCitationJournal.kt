/*
 * Journal article citation holding the base fields plus journal title, volume, issue, page range,
 * count, DOI, an, a type suffix and a database name. The class is open, and its parcel appends ten
 * strings after the base layout. The write order differs from the declaration order, because doi
 * and an come before count. The Parcel constructor mirrors that write order exactly; changing one
 * side without the other shifts every later field.
 */
package com.melvivik.writer.lib.citation.model

import android.os.Parcel
import android.os.Parcelable

/**
 * PWCitationJournal - Object to hold citation info for sending to parse citation module
 */
open class PWCitationJournal : PWCitationBase, Parcelable {
    var journalTitle: String = ""
    var volume: String = ""
    var issue: String = ""
    var start: String = ""
    var end: String = ""
    /**
     * count and an travel through parcels, but createJournalRequest reads neither of them.
     */
    var count: String = ""
    var doi: String = ""
    var an: String = ""
    var typeSuffix: String = ""
    var pubdatabase: String = ""

    protected constructor(parcel: Parcel) : super(parcel) {
        journalTitle = parcel.readString() ?: ""
        volume = parcel.readString() ?: ""
        issue = parcel.readString() ?: ""
        start = parcel.readString() ?: ""
        end = parcel.readString() ?: ""
        // The read order here follows writeToParcel, not the property list: doi, then an, then
        // count.
        doi = parcel.readString() ?: ""
        an = parcel.readString() ?: ""
        count = parcel.readString() ?: ""
        typeSuffix = parcel.readString() ?: ""
        pubdatabase = parcel.readString() ?: ""
    }

    constructor() : super() {}

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(journalTitle)
        dest.writeString(volume)
        dest.writeString(issue)
        dest.writeString(start)
        dest.writeString(end)
        dest.writeString(doi)
        dest.writeString(an)
        dest.writeString(count)
        dest.writeString(typeSuffix)
        dest.writeString(pubdatabase)
    }

    companion object CREATOR : Parcelable.Creator<PWCitationJournal> {
        override fun createFromParcel(parcel: Parcel): PWCitationJournal {
            return PWCitationJournal(parcel)
        }

        override fun newArray(size: Int): Array<PWCitationJournal?> {
            return arrayOfNulls(size)
        }
    }
}
