/*
 * Holds the name, count and assets shared by the course, lesson, search and suggestion models, and
 * fixes the Parcel layout they build on: the subclasses shown call super.writeToParcel first and
 * append any fields of their own, then read those fields after this protected Parcel constructor
 * has consumed these three.
 */
package com.melvivik.writer.lib.wg.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("unused")
open class PWGuideBaseResponse : Parcelable {
    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("count")
    @Expose
    var count: Int? = null

    @SerializedName("assets")
    @Expose
    var assets: List<PWAsset>? = null

    constructor()

    protected constructor(parcel: Parcel) : this() {
        name = parcel.readString()
        count = parcel.readValue(Int::class.java.classLoader) as? Int
        assets = parcel.createTypedArrayList(PWAsset.CREATOR)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Writes name, count and assets in this order; changing it breaks reading for every subclass
     * as well.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeValue(count)
        parcel.writeTypedList(assets)
    }

    companion object CREATOR : Parcelable.Creator<PWGuideBaseResponse?> {

        override fun createFromParcel(parcel: Parcel): PWGuideBaseResponse {
            return PWGuideBaseResponse(parcel)
        }

        override fun newArray(size: Int): Array<PWGuideBaseResponse?> {
            return arrayOfNulls(size)
        }
    }
}
