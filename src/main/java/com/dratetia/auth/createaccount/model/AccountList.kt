/*
 * Pairs a status string with AccountData so both cross a Parcel together, with the string written
 * first and the nested data after it.
 */
package com.dratetia.auth.createaccount.model

import android.os.Parcel
import android.os.Parcelable

/**
 * <p>
 * Create Account Api Service response data class
 * Model class has to implement Parcelable interface
 * </p>
 *
 */
data class AccountList(val status: String,  val data: AccountData): Parcelable {
    /**
     * Reads in writeToParcel's order; the status must come off first or AccountData would start
     * reading at the wrong place.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            AccountData.createFromParcel(parcel)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(status)
        data.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AccountList> {
        override fun createFromParcel(parcel: Parcel): AccountList {
            return AccountList(parcel)
        }

        override fun newArray(size: Int): Array<AccountList?> {
            return arrayOfNulls(size)
        }
    }
}
