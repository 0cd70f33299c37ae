/*
 * Models a lesson as the base guide fields plus nested sub-lessons, so a course's lessons carry a
 * second level of PWSubLesson entries through both Gson and Parcel.
 */
package com.melvivik.writer.lib.wg.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("unused")
class PWLesson : PWGuideBaseResponse {
    @SerializedName("subLessons")
    @Expose
    var subLessons: List<PWSubLesson>? = null

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel) {
        subLessons = parcel.createTypedArrayList(PWSubLesson.CREATOR)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)

        // Appended after the base fields, matching the Parcel constructor, which reads subLessons
        // only once super(parcel) has read name, count and assets.
        parcel.writeTypedList(subLessons)
    }

    companion object CREATOR : Parcelable.Creator<PWLesson> {

        override fun createFromParcel(parcel: Parcel): PWLesson {
            return PWLesson(parcel)
        }

        override fun newArray(size: Int): Array<PWLesson?> {
            return arrayOfNulls(size)
        }
    }

}
