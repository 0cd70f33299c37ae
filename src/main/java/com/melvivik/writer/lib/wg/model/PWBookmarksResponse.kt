/*
 * Holds a user id and a PWGuideBaseResponse, parcelled as a string followed by the nested
 * parcelable in that order.
 */
package com.melvivik.writer.lib.wg.model

import android.os.Parcel
import android.os.Parcelable

class PWBookmarksResponse(val userId: String, val assetsResponse: PWGuideBaseResponse) : Parcelable {

    companion object CREATOR : Parcelable.Creator<PWBookmarksResponse> {
        override fun createFromParcel(parcel: Parcel): PWBookmarksResponse {
            return PWBookmarksResponse(parcel)
        }

        override fun newArray(size: Int): Array<PWBookmarksResponse?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Missing values are replaced with an empty user id and a newly constructed
     * PWGuideBaseResponse, so the non-null properties can always be filled.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readParcelable(PWGuideBaseResponse::class.java.classLoader) ?: PWGuideBaseResponse()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeParcelable(assetsResponse, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
