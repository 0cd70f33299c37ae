/*
 * Wraps a single PWGuideBaseResponse so it can be parcelled. The no-argument constructor is
 * private, so instances come only from the wrapping constructor or from a parcel through CREATOR.
 */
package com.melvivik.writer.lib.wg.model

import android.os.Parcel
import android.os.Parcelable

open class PWAssetsResponse private constructor() : Parcelable {

    companion object CREATOR : Parcelable.Creator<PWAssetsResponse> {
        override fun createFromParcel(parcel: Parcel): PWAssetsResponse {
            return PWAssetsResponse(parcel)
        }

        override fun newArray(size: Int): Array<PWAssetsResponse?> {
            return arrayOfNulls(size)
        }
    }

    var assetsResponse: PWGuideBaseResponse? = null
        private set

    constructor(parcel: Parcel) : this() {
        // Yields null when null was written, which the nullable property allows.
        assetsResponse = parcel.readParcelable(PWGuideBaseResponse::class.java.classLoader)
    }

    constructor(assetsResponse: PWGuideBaseResponse) : this() {
        this.assetsResponse = assetsResponse
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(assetsResponse, flags)
    }

    override fun describeContents(): Int {
        return 0
    }
}
