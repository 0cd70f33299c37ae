/*
 * Models a musical recording citation as six nullable strings. Gson maps lowercase JSON keys such
 * as rectype and yearproduced onto camelCase properties, and the strings are copied through
 * Android Parcels in one fixed order.
 */
package com.melvivik.writer.lib.projects.model.citation.music

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PWMusicalRecording() : Parcelable {

    @Expose
    @SerializedName("rectype")
    var recType: String? = null

    @Expose
    @SerializedName("producer")
    var producer: String? = null

    @Expose
    @SerializedName("location")
    var location: String? = null

    @Expose
    @SerializedName("yearproduced")
    var yearProduced: String? = null

    @Expose
    @SerializedName("title")
    var title: String? = null

    @Expose
    @SerializedName("type")
    var type: String? = null

    // Parcelable Boilerplate.
    constructor(parcel: Parcel) : this() {
        // Unlike the sibling models, this parcel constructor is public. It must read the six
        // strings in the order writeToParcel writes them, because any shift moves values between
        // fields without an error.
        recType = parcel.readString()
        producer = parcel.readString()
        location = parcel.readString()
        yearProduced = parcel.readString()
        title = parcel.readString()
        type = parcel.readString()
    }

    /**
     * Uses a block body instead of with(parcel). flags goes unused here because only strings are
     * written.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(recType)
        parcel.writeString(producer)
        parcel.writeString(location)
        parcel.writeString(yearProduced)
        parcel.writeString(title)
        parcel.writeString(type)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PWMusicalRecording> {
        override fun createFromParcel(parcel: Parcel): PWMusicalRecording {
            return PWMusicalRecording(parcel)
        }

        override fun newArray(size: Int): Array<PWMusicalRecording?> {
            return arrayOfNulls(size)
        }
    }
}
