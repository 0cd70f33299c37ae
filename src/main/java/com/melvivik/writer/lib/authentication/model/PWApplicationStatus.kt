/*
 * Three-value update state that writes itself to a parcel as its ordinal and is rebuilt by
 * indexing values(), so the order in which the constants are declared is part of the parcel
 * format.
 */
package com.melvivik.writer.lib.authentication.model

import android.os.Parcel
import android.os.Parcelable

/**
 * The update state of the application.
 */
enum class PWApplicationStatus : Parcelable {
    APP_STATE_UPDATED,
    APP_STATE_UPDATE_RECOMMENDED,
    APP_STATE_UPDATE_REQUIRED;

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeInt(ordinal)
    }

    companion object CREATOR : Parcelable.Creator<PWApplicationStatus> {
        override fun createFromParcel(source: Parcel): PWApplicationStatus = values()[source.readInt()]
        override fun newArray(size: Int): Array<PWApplicationStatus?> = arrayOfNulls(size)
    }
}
