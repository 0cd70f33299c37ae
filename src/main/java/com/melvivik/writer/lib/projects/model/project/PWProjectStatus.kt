/*
 * Lists the project states, each with the string Gson reads and writes for it in JSON; toString
 * returns that same key.
 */
package com.melvivik.writer.lib.projects.model.project

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

enum class PWProjectStatus (val key: String) : Parcelable {
    @SerializedName("active")
    ACTIVE("active"),

    @SerializedName("inactive")
    INACTIVE("inactive");

    override fun toString() = key

    override fun describeContents() = 0

    /**
     * Parcels by ordinal, and createFromParcel indexes values() with it, so the order of the
     * constants must stay fixed.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeInt(this.ordinal)

    companion object CREATOR : Parcelable.Creator<PWProjectStatus> {
        override fun createFromParcel(source: Parcel): PWProjectStatus = PWProjectStatus.values()[source.readInt()]
        override fun newArray(size: Int): Array<PWProjectStatus?> = arrayOfNulls(size)
    }
}
