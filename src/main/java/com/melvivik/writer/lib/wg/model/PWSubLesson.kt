/*
 * Models the level below PWLesson, carrying only the base name, count and assets with no fields of
 * its own.
 */
package com.melvivik.writer.lib.wg.model

import android.os.Parcel
import android.os.Parcelable

@Suppress("unused")
class PWSubLesson : PWGuideBaseResponse {

    constructor() : super()

    constructor(parcel: Parcel) : super(parcel)

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Adds nothing after the base fields, so its Parcel layout equals that of
        // PWGuideBaseResponse.
        super.writeToParcel(parcel, flags)
    }

    companion object CREATOR : Parcelable.Creator<PWSubLesson> {

        override fun createFromParcel(parcel: Parcel): PWSubLesson {
            return PWSubLesson(parcel)
        }

        override fun newArray(size: Int): Array<PWSubLesson?> {
            return arrayOfNulls(size)
        }
    }
}
