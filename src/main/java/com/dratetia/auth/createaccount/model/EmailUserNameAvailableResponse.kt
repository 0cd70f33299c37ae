/*
 * Pairs a status string with the value-and-exists result held in data.
 */
package com.dratetia.auth.createaccount.model

data class EmailUserNameAvailableResponse(val status:String,val data:CreateAccountEmailUsernameAvailability)
