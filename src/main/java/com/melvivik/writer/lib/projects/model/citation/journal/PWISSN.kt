/*
 * Carries a journal's print and electronic ISSN strings. Gson reads them from JSON, and both are
 * copied through Android Parcels in a fixed order.
 */
package com.melvivik.writer.lib.projects.model.citation.journal

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

class PWISSN(): Parcelable {
    @Expose
    var print: String? = null
    @Expose
    var electronic: String? = null

    // Parcelable Boilerplate.
    protected constructor(source: Parcel): this() {
        // Reads must follow writeToParcel's order, print then electronic. Both fields are strings,
        // so swapping either side would silently exchange the two values.
        print    = source.readString()
        electronic = source.readString()
    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with (parcel) {
        this.writeString(print)
        this.writeString(electronic)
    }

    companion object CREATOR : Parcelable.Creator<PWISSN> {
        override fun createFromParcel(source: Parcel): PWISSN {
            return PWISSN(source)
        }

        override fun newArray(size: Int): Array<PWISSN?> {
            return arrayOfNulls(size)
        }
    }
}
