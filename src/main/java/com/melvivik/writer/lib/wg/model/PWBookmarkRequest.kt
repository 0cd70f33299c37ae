/*
 * Pairs an asset id with a user id for a bookmark request and parcels them as two strings, with
 * the asset id first.
 */
package com.melvivik.writer.lib.wg.model

import android.os.Parcel
import android.os.Parcelable

class PWBookmarkRequest(val assetId: String, val userId: String) : Parcelable {

    companion object CREATOR : Parcelable.Creator<PWBookmarkRequest> {
        override fun createFromParcel(parcel: Parcel): PWBookmarkRequest {
            return PWBookmarkRequest(parcel)
        }

        override fun newArray(size: Int): Array<PWBookmarkRequest?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * A null string read from the parcel becomes an empty string, so both properties stay
     * non-null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readString() ?: "") {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(assetId)
        parcel.writeString(userId)
    }

    override fun describeContents(): Int {
        return 0
    }
}
