/*
 * Holds a chapter's title and type for a book citation, using JSON keys equal to the property
 * names, and writes both strings to a Parcel.
 */
package com.melvivik.writer.lib.projects.model.citation.book

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PWChapter() : Parcelable {
    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("type")
    var type: String? = null

    /**
     * Unlike the Parcel constructors of the other citation models, this one is public. It reads
     * title and then type to mirror writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        type = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PWChapter> {
        override fun createFromParcel(parcel: Parcel): PWChapter {
            return PWChapter(parcel)
        }

        override fun newArray(size: Int): Array<PWChapter?> {
            return arrayOfNulls(size)
        }
    }
}
