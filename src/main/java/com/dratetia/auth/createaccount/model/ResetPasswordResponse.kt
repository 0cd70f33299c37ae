/*
 * Carries a formatted phone number and its account list between Android components by writing them
 * into a Parcel and rebuilding them in the same order.
 */
package com.dratetia.auth.createaccount.model

import android.os.Parcel
import android.os.Parcelable

/**
 * ForgotPassword response modal class for accounts list
 */
data class ResetPasswordResponse(val formattedPhoneNumber: String, val accountInfos: List<AccountInfos>) : Parcelable {
    override fun describeContents(): Int {
        return 0;
    }

    /**
     * Writes the number, then the list size, then each account; createFromParcel must read in
     * exactly this order or every later value shifts.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.formattedPhoneNumber)
        parcel.writeInt(this.accountInfos.size)
        this.accountInfos.forEach {

            it.writeToParcel(parcel, 0)
        }

    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ResetPasswordResponse> {
            override fun createFromParcel(parcel: Parcel): ResetPasswordResponse =
                with(parcel) {

                    // The non-null assertion throws if the parcel holds a null string at this
                    // position.
                    val formattedPhoneNumber = readString()!!
                    val mutableListAccountItems = mutableListOf<AccountInfos>()
                    // The size written first tells how many AccountInfos to read; a size of zero
                    // yields an empty list.
                    parcel.readInt().let { size ->

                        (0 until size).forEach { _ ->

                            mutableListAccountItems.add(AccountInfos.CREATOR.createFromParcel(this))
                        }
                    }

                    ResetPasswordResponse(formattedPhoneNumber, mutableListAccountItems)


                }

            override fun newArray(size: Int): Array<ResetPasswordResponse?> = arrayOfNulls(size)
        }
    }
}
