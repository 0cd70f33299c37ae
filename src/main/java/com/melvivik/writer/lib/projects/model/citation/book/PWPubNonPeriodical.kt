/*
 * Models the publication details of a non-periodical: title, publisher, city, year and a book
 * search value that Gson reads from booksearch. All five travel through a Parcel as strings.
 */
package com.melvivik.writer.lib.projects.model.citation.book

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PWPubNonPeriodical() : Parcelable {

    @Expose
    var title: String? = null

    @Expose
    var publisher: String? = null

    @Expose
    var city: String? = null

    /**
     * Kept as a String, so year text from JSON is stored exactly as given with no numeric parsing.
     */
    @Expose
    var year: String? = null

    @Expose
    @SerializedName("booksearch")
    var bookSearch: String? = null

    /**
     * Reads five strings in the sequence that writeToParcel writes them. A new field must go in at
     * the same position on both sides.
     */
    protected constructor(source: Parcel) : this() {
        title = source.readString()
        publisher = source.readString()
        city = source.readString()
        year = source.readString()
        bookSearch = source.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(publisher)
        parcel.writeString(city)
        parcel.writeString(year)
        parcel.writeString(bookSearch)
    }

    companion object CREATOR : Parcelable.Creator<PWPubNonPeriodical> {
        override fun createFromParcel(source: Parcel): PWPubNonPeriodical {
            return PWPubNonPeriodical(source)
        }

        override fun newArray(size: Int): Array<PWPubNonPeriodical?> {
            return arrayOfNulls(size)
        }
    }

}
