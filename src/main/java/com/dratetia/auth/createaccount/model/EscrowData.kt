/*
 * Parcelable record whose parcel code Parcelize generates from the constructor properties.
 */
package com.dratetia.auth.createaccount.model

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class EscrowData(var userName: String,var password: String,val id: String,val updateAt: String,val status: String,
                      val ticket: String,val ownerId: String,val createdAt: String,val value: String,val resource: String): Parcelable
