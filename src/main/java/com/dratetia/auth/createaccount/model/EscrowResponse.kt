/*
 * Pairs a status string with the parcelable EscrowData payload held in data.
 */
package com.dratetia.auth.createaccount.model

data class EscrowResponse(val status:String, val data:EscrowData)
