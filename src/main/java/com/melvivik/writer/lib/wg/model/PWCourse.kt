/*
 * Models a course as the base name, count and assets plus a lessons list, filled by Gson from JSON
 * or rebuilt from a Parcel.
 */
package com.melvivik.writer.lib.wg.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("unused")
class PWCourse : PWGuideBaseResponse {
    @SerializedName("lessons")
    @Expose
    var lessons: List<PWLesson>? = null

    constructor() : super()

    protected constructor(parcel: Parcel) : super(parcel) {
        lessons = parcel.createTypedArrayList(PWLesson.CREATOR)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)

        // Written after the base fields so the order matches the Parcel constructor, which reads
        // lessons last; a null list reads back as null.
        parcel.writeTypedList(lessons)
    }

    companion object CREATOR : Parcelable.Creator<PWCourse> {

        override fun createFromParcel(parcel: Parcel): PWCourse {
            return PWCourse(parcel)
        }

        override fun newArray(size: Int): Array<PWCourse?> {
            return arrayOfNulls(size)
        }
    }
}
