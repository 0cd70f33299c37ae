/*
 * Holds a status string and a list of CitationDetails, both exposed to Gson, and parcels them in
 * that order so CREATOR can rebuild the pair.
 */
package com.melvivik.writer.lib.projects.model.citation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.melvivik.writer.lib.projects.model.citation.response.CitationDetails

class PWCitationList() : Parcelable {

    @Expose
    var status: String? = null
    @Expose
    var data: List<CitationDetails>? = null

    protected constructor(`in`: Parcel) : this() {
        status = `in`.readString()
        // Each entry is rebuilt by CitationDetails.CREATOR; a list written as null is read back as
        // null.
        data = `in`.createTypedArrayList(CitationDetails.CREATOR)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(status)
        parcel.writeTypedList(data)
    }

    companion object CREATOR : Parcelable.Creator<PWCitationList> {
        override fun createFromParcel(parcel: Parcel): PWCitationList = PWCitationList(parcel)

        override fun newArray(i: Int): Array<PWCitationList?> = arrayOfNulls(i)
    }
}
