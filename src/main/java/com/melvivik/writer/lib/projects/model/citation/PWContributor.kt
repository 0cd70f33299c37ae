/*
 * Holds one contributor's first, middle and last name and function for a citation. Gson reads them
 * from the JSON keys first, middle, last and function. The class also travels between Android
 * components as a Parcel of four strings.
 */
package com.melvivik.writer.lib.projects.model.citation

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PWContributor() : Parcelable {

    @Expose
    @SerializedName("first")
    var firstName: String? = null

    @Expose
    @SerializedName("middle")
    var middleName: String? = null

    @Expose
    @SerializedName("last")
    var lastName: String? = null

    @Expose
    var function: String? = null

    /**
     * Reads the strings in the same order that writeToParcel writes them. If one side is reordered
     * alone, values land in the wrong properties, for example a last name ends up in middleName.
     */
    protected constructor(source: Parcel) : this() {
        firstName = source.readString()
        middleName = source.readString()
        lastName = source.readString()
        function = source.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(firstName)
        parcel.writeString(middleName)
        parcel.writeString(lastName)
        parcel.writeString(function)
    }

    companion object CREATOR : Parcelable.Creator<PWContributor> {
        override fun createFromParcel(source: Parcel): PWContributor {
            return PWContributor(source)
        }

        override fun newArray(size: Int): Array<PWContributor?> {
            return arrayOfNulls(size)
        }
    }
}
