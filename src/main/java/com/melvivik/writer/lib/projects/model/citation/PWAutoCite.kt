/*
 * Holds a url and a search string, either of which may be null, as a Parcelable written and read
 * in the same order so CREATOR can rebuild a copy.
 */
package com.melvivik.writer.lib.projects.model.citation

import android.os.Parcel
import android.os.Parcelable

class PWAutoCite() : Parcelable {

    var url: String? = null
    var search: String? = null

    /**
     * Must read url before search to match writeToParcel.
     */
    protected constructor(`in`: Parcel) : this() {
        this.url = `in`.readString()
        this.search = `in`.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, i: Int) {
        parcel.writeString(this.url)
        parcel.writeString(this.search)
    }

    companion object CREATOR : Parcelable.Creator<PWAutoCite> {
        override fun createFromParcel(parcel: Parcel): PWAutoCite {
            return PWAutoCite(parcel)
        }

        override fun newArray(i: Int): Array<PWAutoCite?> {
            return arrayOfNulls(i)
        }
    }
}
