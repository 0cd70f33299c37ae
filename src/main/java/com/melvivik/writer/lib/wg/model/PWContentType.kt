/*
 * Lists the kinds of asset content. Gson maps each JSON label to a constant, and toString returns
 * that same label. order gives a rank that starts at 1 and is separate from the zero-based
 * ordinal.
 */
package com.melvivik.writer.lib.wg.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

enum class PWContentType(val key: String, private val order: Int) : Parcelable {

    @SerializedName("Core Concept")
    CORE_CONCEPT("Core Concept", 1),

    @SerializedName("Text")
    TEXT("Text", 2),

    @SerializedName("Audio")
    AUDIO("Audio", 3),

    @SerializedName("Video")
    VIDEO("Video", 4),

    @SerializedName("Example")
    EXAMPLE("Example", 5),

    @SerializedName("Quiz")
    QUIZ("Quiz", 6);

    fun order(): Int {
        return order
    }

    override fun toString(): String {
        return key
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Only the ordinal is parcelled, so reordering or inserting constants changes what existing
     * parcel data decodes to. For example, CORE_CONCEPT writes 0 and TEXT writes 1.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(ordinal)
    }

    companion object CREATOR : Parcelable.Creator<PWContentType> {
        override fun createFromParcel(parcel: Parcel): PWContentType = values()[parcel.readInt()]

        override fun newArray(size: Int): Array<PWContentType?> = arrayOfNulls(size)
    }
}
