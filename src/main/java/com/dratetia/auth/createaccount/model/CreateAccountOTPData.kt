/*
 * Carries an owner id together with its formatted phone number as one immutable value.
 */
package com.dratetia.auth.createaccount.model

data class CreateAccountOTPData(val ownerId:String,val formattedPhoneNumber:String)
