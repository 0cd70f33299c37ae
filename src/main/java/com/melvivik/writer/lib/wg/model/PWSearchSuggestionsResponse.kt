/*
 * Pairs a search term with its PWSearchSuggestions, both non-null, and parcels the suggestions as
 * a nested Parcelable.
 */
package com.melvivik.writer.lib.wg.model

import android.os.Parcel
import android.os.Parcelable

@Suppress("unused")
class PWSearchSuggestionsResponse(val searchTerm: String, val searchSuggestions: PWSearchSuggestions) : Parcelable {

    /**
     * Falls back to an empty string and an empty PWSearchSuggestions when the Parcel yields null,
     * so the non-null constructor parameters are always satisfied.
     */
    constructor(parcel : Parcel) : this(
            parcel.readString() ?: "",
            parcel.readParcelable(PWSearchSuggestions::class.java.classLoader) ?: PWSearchSuggestions()
    )

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel : Parcel, flags: Int) {
        parcel.writeString(searchTerm)
        // writeParcelable records the class name, which readParcelable uses with the given class
        // loader to find the CREATOR.
        parcel.writeParcelable(searchSuggestions, flags)
    }

    companion object CREATOR : Parcelable.Creator<PWSearchSuggestionsResponse?> {
        override fun createFromParcel(parcel: Parcel): PWSearchSuggestionsResponse {
            return PWSearchSuggestionsResponse(parcel)
        }

        override fun newArray(size: Int): Array<PWSearchSuggestionsResponse?> {
            return arrayOfNulls(size)
        }
    }
}
