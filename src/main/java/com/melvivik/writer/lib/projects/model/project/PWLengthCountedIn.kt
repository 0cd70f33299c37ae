/*
 * Lists the units a project's length can be counted in. Each constant has a key that matches its
 * Gson SerializedName and that toString returns. Parcelling stores only the ordinal, and CREATOR
 * maps it back through values().
 */
package com.melvivik.writer.lib.projects.model.project

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

enum class PWLengthCountedIn(val key: String) : Parcelable {

    @SerializedName("characters")
    CHARACTERS("characters"),
    @SerializedName("words")
    WORDS("words"),
    @SerializedName("pages")
    PAGES("pages");

    /**
     * Returns the key instead of the constant name, so WORDS prints as words.
     */
    override fun toString(): String {
        return this.key
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(ordinal)
    }

    companion object CREATOR : Parcelable.Creator<PWLengthCountedIn> {

        override fun createFromParcel(source: Parcel): PWLengthCountedIn {
            // For example, ordinal 2 reads back as PAGES. A number outside 0 to 2 throws
            // ArrayIndexOutOfBoundsException.
            return PWLengthCountedIn.values()[source.readInt()]
        }

        override fun newArray(size: Int): Array<PWLengthCountedIn?> {
            return arrayOfNulls(size)
        }
    }
}
