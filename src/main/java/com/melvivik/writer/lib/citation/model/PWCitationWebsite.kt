/*
 * Citation model for a website: PWCitationBase plus five string fields, including an access date
 * held as separate day, month and year strings. writeToParcel appends them after the base fields,
 * and the Parcel constructor reads them back in that same order, so the two lists must change
 * together.
 */
package com.melvivik.writer.lib.citation.model

import android.os.Parcel
import android.os.Parcelable

// #parcelable
class PWCitationWebsite : PWCitationBase, Parcelable {

    var inst = ""
    var dayAccessed = ""
    var monthAccessed = ""
    var yearAccessed = ""
    var websiteTitle = ""

    constructor() : super()

    // #region - #parcelable
    protected constructor(parcel: Parcel) : super(parcel) {
        // Each read falls back to an empty string when the parcel holds null.
        inst = parcel.readString() ?: ""
        dayAccessed = parcel.readString() ?: ""
        monthAccessed = parcel.readString() ?: ""
        yearAccessed = parcel.readString() ?: ""
        websiteTitle = parcel.readString() ?: ""
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(inst)
        dest.writeString(dayAccessed)
        dest.writeString(monthAccessed)
        dest.writeString(yearAccessed)
        dest.writeString(websiteTitle)
    }
    // endregion

    companion object CREATOR : Parcelable.Creator<PWCitationWebsite> {
        override fun createFromParcel(parcel: Parcel): PWCitationWebsite {
            return PWCitationWebsite(parcel)
        }

        override fun newArray(size: Int): Array<PWCitationWebsite?> {
            return arrayOfNulls(size)
        }
    }
}
