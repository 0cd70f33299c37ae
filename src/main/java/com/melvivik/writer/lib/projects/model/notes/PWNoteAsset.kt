/*
 * Holds one note asset's id, type and URL as nullable strings that Gson fills from JSON keys and
 * that Android passes between components as a Parcel. The parcel constructor reads the three
 * strings in the same order writeToParcel writes them, and CREATOR sends unparcelling to that
 * constructor.
 */
package com.melvivik.writer.lib.projects.model.notes

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PWNoteAsset : Parcelable {

    @SerializedName("asset_id")
    @Expose
    var assetId: String? = null

    @SerializedName("asset_type")
    @Expose
    var assetType: String? = null

    @SerializedName("asset_url")
    @Expose
    var assetUrl: String? = null

    constructor() {

    }

    /**
     * The read order has to match writeToParcel exactly, because a Parcel has no field names and a
     * swap would put one value into another's property.
     */
    protected constructor(parcel: Parcel) : this() {
        assetId = parcel.readString()
        assetType = parcel.readString()
        assetUrl = parcel.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(destinationParcel: Parcel, flags: Int) {
        destinationParcel.writeString(assetId)
        destinationParcel.writeString(assetType)
        destinationParcel.writeString(assetUrl)
    }

    companion object CREATOR : Parcelable.Creator<PWNoteAsset> {

        override fun createFromParcel(source: Parcel): PWNoteAsset {
            return PWNoteAsset(source)
        }

        override fun newArray(size: Int): Array<PWNoteAsset?> {
            return arrayOfNulls(size)
        }

    }
}
