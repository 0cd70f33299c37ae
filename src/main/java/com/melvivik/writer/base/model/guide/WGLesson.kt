/*
 * Pairs a PWLesson with its sub-lessons so that both pass through a Parcel together.
 */
package com.melvivik.writer.base.model.guide

import android.os.Parcel
import android.os.Parcelable

import com.melvivik.writer.lib.wg.model.PWLesson
import com.melvivik.writer.lib.wg.model.PWSubLesson

/**
* Writers Guide Lesson
**/
class WGLesson(var lesson: PWLesson,
               var subLessons: List<PWSubLesson>) : Parcelable {

    /**
     * Reads the lesson first and then the typed list, matching the order in writeToParcel. A null
     * lesson falls back to PWLesson() and a null list to an empty list, so neither property is
     * ever null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readParcelable(PWLesson::class.java.classLoader) ?: PWLesson(),
            parcel.createTypedArrayList(PWSubLesson.CREATOR) ?: emptyList<PWSubLesson>()) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(lesson, flags)
        parcel.writeTypedList(subLessons)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WGLesson> {
        override fun createFromParcel(parcel: Parcel): WGLesson {
            return WGLesson(parcel)
        }

        override fun newArray(size: Int): Array<WGLesson?> {
            return arrayOfNulls(size)
        }
    }
}
