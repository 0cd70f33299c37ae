/*
 * Models a page of courses with a nullable count, mapped by Gson and passed between Android
 * components as a Parcelable whose write and read orders must match.
 */
package com.melvivik.writer.lib.wg.model

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("unused")
class PWCoursesResponse : Parcelable {
    @SerializedName("count")
    @Expose
    var count: Int? = null

    @SerializedName("courses")
    @Expose
    var courses: List<PWCourse>? = null

    constructor()

    constructor(parcel: Parcel) : this() {
        // readValue returns null when count was written as null, and the safe cast yields null for
        // any value that is not an Int.
        count = parcel.readValue(Int::class.java.classLoader) as? Int
        courses = parcel.createTypedArrayList(PWCourse.CREATOR)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Count first and courses second, mirroring the Parcel constructor.
        parcel.writeValue(count)
        parcel.writeTypedList(courses)
    }

    companion object CREATOR : Parcelable.Creator<PWCoursesResponse?> {

        override fun createFromParcel(parcel: Parcel): PWCoursesResponse {
            return PWCoursesResponse(parcel)
        }

        override fun newArray(size: Int): Array<PWCoursesResponse?> {
            return arrayOfNulls(size)
        }
    }
}
