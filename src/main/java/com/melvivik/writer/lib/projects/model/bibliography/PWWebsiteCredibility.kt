/*
 * Holds a website's credibility figures (a nullable flag, an integer percent and a double score)
 * for Gson and for Android Parcels. writeToParcel and the Parcel constructor, used by CREATOR,
 * both walk allUnknown, percent and score in that order, so changing only one side would load
 * values into the wrong fields.
 */
package com.melvivik.writer.lib.projects.model.bibliography

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

/**
 * A small model class for house a websites credibility
 *
 * @property score - the actual score
 */
class PWWebsiteCredibility : Parcelable {

    @Expose
    var allUnknown: Boolean? = null

    @Expose
    var percent: Int? = null

    @Expose
    var score: Double? = null

    constructor()

    protected constructor(sourceStream: Parcel) {
        // Each readValue is cast to the boxed type written for that slot, so a null allUnknown
        // comes back as null.
        allUnknown = sourceStream.readValue(Boolean::class.java.classLoader) as Boolean?
        percent = sourceStream.readValue(Int::class.java.classLoader) as Int?
        score = sourceStream.readValue(Double::class.java.classLoader) as Double?
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(destinationStream: Parcel, flags: Int) = with(destinationStream) {
        writeValue(allUnknown)
        writeValue(percent)
        writeValue(score)
    }

    companion object CREATOR : Parcelable.Creator<PWWebsiteCredibility> {
        override fun createFromParcel(source: Parcel): PWWebsiteCredibility {
            return PWWebsiteCredibility(source)
        }

        override fun newArray(size: Int): Array<PWWebsiteCredibility?> {
            return arrayOfNulls(size)
        }
    }
}
