/*
 * Parcelable Gson model of source diversity: a count of distinct sources and an integer score that
 * PWBibliographySummary.sourceDiversityScore reads.
 */
package com.melvivik.writer.lib.projects.model.bibliography

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

class PWSourceDiversity() : Parcelable {

    @Expose
    var distinctSources: Int? = null

    @Expose
    var score: Int? = null

    protected constructor(sourceStream: Parcel) : this() {
        distinctSources = sourceStream.readValue(Int::class.java.classLoader) as Int?
        score = sourceStream.readValue(Int::class.java.classLoader) as Int?
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The order of distinctSources then score must match the Parcel constructor; writeValue lets
     * either value stay null across the Parcel.
     */
    override fun writeToParcel(destinationStream: Parcel, flags: Int) {
        destinationStream.writeValue(distinctSources)
        destinationStream.writeValue(score)
    }

    /**
     * Android looks up this factory by the name CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PWSourceDiversity> {
        override fun createFromParcel(source: Parcel): PWSourceDiversity {
            return PWSourceDiversity(source)
        }

        override fun newArray(size: Int): Array<PWSourceDiversity?> {
            return arrayOfNulls(size)
        }
    }
}
