/*
 * Keeps extra book details as strings exposed to Gson: an oclc value and a data source stored in
 * JSON as datasource. Both also pass through a Parcel.
 */
package com.melvivik.writer.lib.projects.model.citation.book

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PWOther() : Parcelable {

    @Expose
    var oclc: String? = null

    @Expose
    @SerializedName("datasource")
    var dataSource: String? = null

    /**
     * The order must match writeToParcel, with oclc first and then dataSource, or the two values
     * swap on the receiving side.
     */
    protected constructor(source: Parcel) : this() {
        oclc = source.readString()
        dataSource = source.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(oclc)
        parcel.writeString(dataSource)
    }

    companion object CREATOR : Parcelable.Creator<PWOther> {
        override fun createFromParcel(source: Parcel): PWOther {
            return PWOther(source)
        }

        override fun newArray(size: Int): Array<PWOther?> {
            return arrayOfNulls(size)
        }
    }

}
