/*
 * Models search suggestions as the base guide fields plus a history list, where the property
 * searchHistory is bound to the JSON key "history" through SerializedName.
 */
package com.melvivik.writer.lib.wg.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("unused")
class PWSearchSuggestions : PWGuideBaseResponse {

    @SerializedName("history")
    @Expose
    var searchHistory: List<String>? = null

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel) {
        // Read last, after the base fields, matching writeToParcel; a history written as null
        // comes back as null.
        searchHistory = parcel.createStringArrayList()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeStringList(searchHistory)
    }

    companion object CREATOR : Parcelable.Creator<PWSearchSuggestions?> {

        override fun createFromParcel(parcel: Parcel): PWSearchSuggestions {
            return PWSearchSuggestions(parcel)
        }

        override fun newArray(size: Int): Array<PWSearchSuggestions?> {
            return arrayOfNulls(size)
        }
    }
}
