/*
 * Carries three account strings through a Parcel, writing them in a fixed order that the Parcel
 * constructor reads back in the same order.
 */
package com.dratetia.auth.createaccount.model

import android.os.Parcel
import android.os.Parcelable

/**
 * <p>
 * Create Account Api Service response account information contains
 * Model class has to implement Parcelable interface
 * </p>
 *
 */
data class AccountInfos(val userName: String,  val resetUrl: String,  val lastLoginStatus: String): Parcelable {
    /**
     * Reads in writeToParcel's order: userName, resetUrl, lastLoginStatus; a null read throws at
     * the !! check.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userName)
        parcel.writeString(resetUrl)
        parcel.writeString(lastLoginStatus)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AccountInfos> {
        override fun createFromParcel(parcel: Parcel): AccountInfos {
            return AccountInfos(parcel)
        }

        /**
         * Returns an array of the given size with every slot null.
         */
        override fun newArray(size: Int): Array<AccountInfos?> {
            return arrayOfNulls(size)
        }
    }
}
