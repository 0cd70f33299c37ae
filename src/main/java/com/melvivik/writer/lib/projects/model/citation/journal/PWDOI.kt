/*
 * Holds one DOI string for a journal citation: Gson fills it from JSON, and it moves between
 * Android components as a Parcelable. The parcel constructor reads back the single string that
 * writeToParcel writes, including null.
 */
package com.melvivik.writer.lib.projects.model.citation.journal

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose

class PWDOI(): Parcelable {
    @Expose
    var doi: String? = null

    // Parcelable Boilerplate.
    protected constructor(source: Parcel): this() {
        doi = source.readString()
    }
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) = with (parcel) {
        this.writeString(doi)
    }

    companion object CREATOR : Parcelable.Creator<PWDOI> {
        override fun createFromParcel(source: Parcel): PWDOI {
            return PWDOI(source)
        }

        override fun newArray(size: Int): Array<PWDOI?> {
            return arrayOfNulls(size)
        }
    }
}
