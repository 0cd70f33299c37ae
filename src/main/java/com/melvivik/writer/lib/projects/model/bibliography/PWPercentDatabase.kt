/*
 * Parcelable Gson model holding a database percentage and an integer score, which
 * PWBibliographySummary.databaseScore uses to pick a spoken text.
 */
package com.melvivik.writer.lib.projects.model.bibliography

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose

class PWPercentDatabase() : Parcelable {

    @Expose
    var percent: Double? = null

    @Expose
    var score: Int? = null

    protected constructor(sourceStream: Parcel) : this() {
        percent = sourceStream.readValue(Double::class.java.classLoader) as Double?
        score = sourceStream.readValue(Int::class.java.classLoader) as Int?
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * writeValue keeps null values, and the order of percent then score must match the Parcel
     * constructor.
     */
    override fun writeToParcel(destinationStream: Parcel, flags: Int) {
        destinationStream.writeValue(percent)
        destinationStream.writeValue(score)
    }

    /**
     * Android looks up this factory by the name CREATOR to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PWPercentDatabase> {
        override fun createFromParcel(source: Parcel): PWPercentDatabase {
            return PWPercentDatabase(source)
        }

        override fun newArray(size: Int): Array<PWPercentDatabase?> {
            return arrayOfNulls(size)
        }
    }
}
