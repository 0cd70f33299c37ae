/*
 * Wraps a journal title as a field exposed to Gson that can also travel in an Android Parcel,
 * where the CREATOR companion rebuilds it from one string.
 */
package com.melvivik.writer.lib.projects.model.citation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

class PWJournal() : Parcelable {

    @Expose
    var title: String? = null

    protected constructor(source: Parcel) : this() {
        title = source.readString()
    }

    /**
     * Returns zero because nothing written here is a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
    }

    companion object CREATOR : Parcelable.Creator<PWJournal> {

        override fun createFromParcel(parcel: Parcel): PWJournal {
            return PWJournal(parcel)
        }

        override fun newArray(size: Int): Array<PWJournal?> {
            return arrayOfNulls(size)
        }
    }

}
