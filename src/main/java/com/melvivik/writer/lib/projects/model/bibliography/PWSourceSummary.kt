/*
 * Carries three nullable integer figures of a source summary, exposed to Gson and passed between
 * Android components as a Parcelable. The CREATOR companion rebuilds instances through the Parcel
 * constructor, which must read the fields in the exact order writeToParcel writes them.
 */
package com.melvivik.writer.lib.projects.model.bibliography

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

/**
 * A small model class for housing a source summary
 */
class PWSourceSummary : Parcelable {

    @Expose
    var pagesInPaper: Int? = null

    @Expose
    var score: Int? = null

    @Expose
    var sourceCount: Int? = null

    constructor()

    protected constructor(sourceStream: Parcel) {
        // writeValue tags each entry with its type, so readValue returns null for a field that was
        // never set, not a default 0.
        pagesInPaper = sourceStream.readValue(Int::class.java.classLoader) as Int?
        score = sourceStream.readValue(Int::class.java.classLoader) as Int?
        sourceCount = sourceStream.readValue(Int::class.java.classLoader) as Int?
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(destinationStream: Parcel, flags: Int) = with(destinationStream) {
        writeValue(pagesInPaper)
        writeValue(score)
        writeValue(sourceCount)
    }

    companion object CREATOR : Parcelable.Creator<PWSourceSummary> {
        override fun createFromParcel(source: Parcel): PWSourceSummary {
            return PWSourceSummary(source)
        }

        override fun newArray(size: Int): Array<PWSourceSummary?> {
            return arrayOfNulls(size)
        }
    }
}
