/*
 * Carries the parts of an online publication citation as nullable strings: title, publication day,
 * month and year, an "inst" value, the access day, month and year, and the URL. Gson fills it
 * using the serialized names, and the Parcelable side copies the nine strings through a Parcel in
 * one fixed order.
 */
package com.melvivik.writer.lib.projects.model.citation.website

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PWPubOnLine() : Parcelable {
    @Expose
    var title: String? = null

    @Expose
    var day: String? = null

    @Expose
    var month: String? = null

    @Expose
    var year: String? = null

    @Expose
    @SerializedName("inst")
    var instant: String? = null

    /**
     * The three access-date parts use lower-case JSON keys with no separator, for example
     * "dayaccessed".
     */
    @Expose
    @SerializedName("dayaccessed")
    var dayAccessed: String? = null

    @Expose
    @SerializedName("monthaccessed")
    var monthAccessed: String? = null

    @Expose
    @SerializedName("yearaccessed")
    var yearAccessed: String? = null

    @Expose
    var url: String? = null

    /**
     * Reads the nine strings in exactly the order writeToParcel writes them. Inserting or moving a
     * field in one place but not the other would shift every later value into the wrong property.
     */
    protected constructor(input: Parcel) : this() {
        title = input.readString()
        day = input.readString()
        month = input.readString()
        year = input.readString()
        instant = input.readString()
        dayAccessed = input.readString()
        monthAccessed = input.readString()
        yearAccessed = input.readString()
        url = input.readString()
    }

    override fun writeToParcel(destinationParcel: Parcel, flags: Int) {
        destinationParcel.writeString(title)
        destinationParcel.writeString(day)
        destinationParcel.writeString(month)
        destinationParcel.writeString(year)
        destinationParcel.writeString(instant)
        destinationParcel.writeString(dayAccessed)
        destinationParcel.writeString(monthAccessed)
        destinationParcel.writeString(yearAccessed)
        destinationParcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PWPubOnLine> {
        override fun createFromParcel(source: Parcel): PWPubOnLine {
            return PWPubOnLine(source)
        }

        override fun newArray(size: Int): Array<PWPubOnLine?> {
            return arrayOfNulls(size.toInt())
        }
    }
}
