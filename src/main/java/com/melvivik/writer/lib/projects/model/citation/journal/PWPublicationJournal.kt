/*
 * Describes where a journal article appeared: title, volume, issue, year, month, day, start and
 * end. All of these are nullable strings that Gson fills from JSON, and they are copied through
 * Android Parcels field by field.
 */
package com.melvivik.writer.lib.projects.model.citation.journal

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

class PWPublicationJournal(): Parcelable {
    @Expose
    var title: String? = null
    @Expose
    var volume: String? = null
    @Expose
    var issue: String? = null
    @Expose
    var year: String? = null
    @Expose
    var month: String? = null
    @Expose
    var day: String? = null
    @Expose
    var start: String? = null
    @Expose
    var end: String? = null

    // Parcelable Boilerplate.
    protected constructor(source: Parcel): this() {
        // The eight reads match writeToParcel field for field. Because every field is a String, a
        // wrong order would not fail; it would shift values into other fields, for example year
        // landing in month.
        title   = source.readString()
        volume  = source.readString()
        issue   = source.readString()
        // The date parts stay strings, so a partial date, such as a year with no month,
        // round-trips exactly as given, with nulls kept.
        year    = source.readString()
        month   = source.readString()
        day     = source.readString()
        start   = source.readString()
        end     = source.readString()
    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with (parcel) {
        this.writeString(title)
        this.writeString(volume)
        this.writeString(issue)
        this.writeString(year)
        this.writeString(month)
        this.writeString(day)
        this.writeString(start)
        this.writeString(end)
    }

    companion object CREATOR : Parcelable.Creator<PWPublicationJournal> {
        override fun createFromParcel(source: Parcel): PWPublicationJournal {
            return PWPublicationJournal(source)
        }

        override fun newArray(size: Int): Array<PWPublicationJournal?> {
            return arrayOfNulls(size)
        }
    }
}
