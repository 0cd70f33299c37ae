/*
 * Models a search result as the base name, count and assets plus suggested search strings and a
 * separate list of suggested assets, serialized by Gson and by Parcel.
 */
package com.melvivik.writer.lib.wg.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("unused")
class PWSearchAssetsResponse : PWGuideBaseResponse {

    @SerializedName("suggestions")
    @Expose
    var suggestions: List<String>? = null

    @SerializedName("suggestedAssets")
    @Expose
    var suggestedAssets: List<PWAsset>? = null

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel) {
        // Read after super(parcel) in the same order writeToParcel uses: the string list first,
        // then the suggested assets.
        suggestions = parcel.createStringArrayList()
        suggestedAssets = parcel.createTypedArrayList(PWAsset.CREATOR)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        // writeStringList and createStringArrayList keep a null list as null and allow null
        // entries.
        parcel.writeStringList(suggestions)
        parcel.writeTypedList(suggestedAssets)
    }

    companion object CREATOR : Parcelable.Creator<PWSearchAssetsResponse?> {

        override fun createFromParcel(parcel: Parcel): PWSearchAssetsResponse {
            return PWSearchAssetsResponse(parcel)
        }

        override fun newArray(size: Int): Array<PWSearchAssetsResponse?> {
            return arrayOfNulls(size)
        }
    }
}
