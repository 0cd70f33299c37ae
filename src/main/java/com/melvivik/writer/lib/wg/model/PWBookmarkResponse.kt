/*
 * Reports the outcome of a bookmark change for one asset. The status is 1 when the bookmark was
 * added, which is the default, or 2 when it was removed, and it is parcelled as an int after the
 * asset id.
 */
package com.melvivik.writer.lib.wg.model

import android.os.Parcel
import android.os.Parcelable

class PWBookmarkResponse(val assetId: String, val status: Int = BOOKMARK_ADDED_SUCCESSFULLY) : Parcelable {

    companion object {
        const val BOOKMARK_ADDED_SUCCESSFULLY = 1
        const val BOOKMARK_REMOVED_SUCCESSFULLY = 2

        @JvmField
        val CREATOR: Parcelable.Creator<PWBookmarkResponse> = object : Parcelable.Creator<PWBookmarkResponse> {
            override fun createFromParcel(parcel: Parcel): PWBookmarkResponse {
                return PWBookmarkResponse(parcel)
            }

            override fun newArray(size: Int): Array<PWBookmarkResponse?> {
                return arrayOfNulls(size)
            }
        }
    }

    constructor(parcel: Parcel) : this(
            parcel.readString() ?: "",
            parcel.readInt()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(assetId)
        parcel.writeInt(status)
    }

    override fun describeContents(): Int {
        return 0
    }
}
