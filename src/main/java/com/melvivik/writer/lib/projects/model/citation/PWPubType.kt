/*
 * Describes a publication type as a main value plus an optional suffix. The main value sits under
 * the JSON key main but is held in pubType, and both strings round-trip through a Parcel in a
 * fixed order.
 */
package com.melvivik.writer.lib.projects.model.citation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PWPubType() : Parcelable {

    @Expose
    @SerializedName("main")
    var pubType: String? = null

    @Expose
    var suffix: String? = null

    /**
     * Reads pubType before suffix to match writeToParcel, and a null written there comes back as
     * null.
     */
    protected constructor(source: Parcel) : this() {
        pubType = source.readString()
        suffix = source.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(pubType)
        parcel.writeString(suffix)
    }

    companion object CREATOR : Parcelable.Creator<PWPubType> {
        override fun createFromParcel(source: Parcel): PWPubType {
            return PWPubType(source)
        }

        override fun newArray(size: Int): Array<PWPubType?> {
            return arrayOfNulls(size)
        }
    }

}
