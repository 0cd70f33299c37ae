/*
 * Chapter citation with the same shape as the book: the base fields plus a city. Its parcel is the
 * base layout followed by city, and its CREATOR yields PWCitationChapter. createChapterRequest
 * blanks the city when the style is mla8.
 */
package com.melvivik.writer.lib.citation.model

import android.os.Parcel
import android.os.Parcelable

/**
 * PWCitationChapter - Object to hold citation info for sending to parse citation module
 */
class PWCitationChapter : PWCitationBase, Parcelable {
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

    companion object CREATOR : Parcelable.Creator<PWCitationChapter> {
        override fun createFromParcel(parcel: Parcel): PWCitationChapter {
            return PWCitationChapter(parcel)
        }

        override fun newArray(size: Int): Array<PWCitationChapter?> {
            return arrayOfNulls(size)
        }
    }
}
