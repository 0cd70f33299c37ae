/*
 * Book citation that adds a city to the base fields. When parceled, city comes after the full base
 * layout, so both the Parcel constructor and writeToParcel must run super first, or city would be
 * read from the wrong slot.
 */
package com.melvivik.writer.lib.citation.model

import android.os.Parcel
import android.os.Parcelable

/**
 * PWCitationBook - Object to hold citation info for sending to parse citation module
 */
class PWCitationBook : PWCitationBase, Parcelable {
    var city: String = ""

    protected constructor(parcel: Parcel) : super(parcel) {
        city = parcel.readString() ?: ""
    }

    constructor() : super() {}

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(city)
    }

    companion object CREATOR : Parcelable.Creator<PWCitationBook> {
        override fun createFromParcel(parcel: Parcel): PWCitationBook {
            return PWCitationBook(parcel)
        }

        override fun newArray(size: Int): Array<PWCitationBook?> {
            return arrayOfNulls(size)
        }
    }
}
