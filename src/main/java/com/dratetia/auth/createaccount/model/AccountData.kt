/*
 * Lets a ResetPasswordResponse travel in a Parcel by handing both writing and reading to that
 * response's own Parcelable code.
 */
package com.dratetia.auth.createaccount.model

import android.os.Parcel
import android.os.Parcelable

/**
 * <p>
 * Create Account/ Account Invite data class
 * </p>
 *
 */
data class AccountData(val resetPwLinksData: ResetPasswordResponse) : Parcelable {
    constructor(parcel: Parcel) : this(
        ResetPasswordResponse.CREATOR.createFromParcel(parcel)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Writes no header of its own, so the constructor can read the response straight back
        // through its CREATOR.
        resetPwLinksData.writeToParcel(parcel, 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AccountData> {
        override fun createFromParcel(parcel: Parcel): AccountData {
            return AccountData(parcel)
        }

        override fun newArray(size: Int): Array<AccountData?> {
            return arrayOfNulls(size)
        }
    }
}
