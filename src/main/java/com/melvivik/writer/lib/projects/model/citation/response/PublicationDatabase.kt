/*
 * Holds a service name and a database name from a citation response. Gson fills it from JSON, and
 * it travels between Android components as a Parcelable, so the Parcel constructor and
 * writeToParcel must keep the same field order.
 */
package com.melvivik.writer.lib.projects.model.citation.response

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PublicationDatabase() : Parcelable {
    @Expose var service: String? = null
    @Expose
    @SerializedName("db")
    var dataBase: String? = null

    /**
     * Reads service, then dataBase, matching the order writeToParcel writes them.
     */
    protected constructor(input: Parcel) : this() {
        service = input.readString()
        dataBase = input.readString()
    }

    override fun writeToParcel(destinationParcel: Parcel, flags: Int) {
        destinationParcel.writeString(service)
        destinationParcel.writeString(dataBase)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PublicationDatabase> {
        override fun createFromParcel(source: Parcel): PublicationDatabase {
            return PublicationDatabase(source)
        }

        override fun newArray(size: Int): Array<PublicationDatabase?> {
            return arrayOfNulls(size.toInt())
        }
    }
}
