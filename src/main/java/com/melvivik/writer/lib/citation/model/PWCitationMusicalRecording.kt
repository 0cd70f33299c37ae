/*
 * Citation model for a musical recording: PWCitationBase plus three string fields, carried across
 * an Android Parcel. The base class writes and reads its part first, and these fields follow in
 * one fixed order that writeToParcel and the Parcel constructor must keep identical.
 */
package com.melvivik.writer.lib.citation.model

import android.os.Parcel
import android.os.Parcelable

// #parcelable
class PWCitationMusicalRecording : PWCitationBase, Parcelable {

    var recordType = ""
    var producer = ""
    var yearProduced = ""

    constructor() : super()

    // #region - #parcelable
    protected constructor(parcel: Parcel) : super(parcel) {
        // A null read back becomes an empty string, so these fields stay non-null.
        recordType = parcel.readString() ?: ""
        producer = parcel.readString() ?: ""
        yearProduced = parcel.readString() ?: ""
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        super.writeToParcel(dest, flags)
        dest.writeString(recordType)
        dest.writeString(producer)
        dest.writeString(yearProduced)
    }
    // endregion

    companion object CREATOR : Parcelable.Creator<PWCitationMusicalRecording> {
        override fun createFromParcel(parcel: Parcel): PWCitationMusicalRecording {
            return PWCitationMusicalRecording(parcel)
        }

        override fun newArray(size: Int): Array<PWCitationMusicalRecording?> {
            return arrayOfNulls(size)
        }
    }
}
