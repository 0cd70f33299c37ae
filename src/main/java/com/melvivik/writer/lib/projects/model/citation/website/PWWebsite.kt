/*
 * Holds the title of a website citation, read from JSON by Gson and sent across Android components
 * as a Parcelable that carries that single string.
 */
package com.melvivik.writer.lib.projects.model.citation.website

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

class PWWebsite() : Parcelable {
    @Expose
    var title: String? = null

    /**
     * Restores the title that writeToParcel wrote; a null title survives the round trip as null.
     */
    protected constructor(input: Parcel) : this() {
        title = input.readString()
    }

    override fun writeToParcel(destinationParcel: Parcel, flags: Int) {
        destinationParcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PWWebsite> {
        override fun createFromParcel(source: Parcel): PWWebsite {
            return PWWebsite(source)
        }

        override fun newArray(size: Int): Array<PWWebsite?> {
            return arrayOfNulls(size.toInt())
        }
    }
}
