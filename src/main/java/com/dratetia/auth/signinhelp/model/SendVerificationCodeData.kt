/*
 * Verification payload holding an owner id and formatted phone number.
 */
package com.dratetia.auth.signinhelp.model

data class SendVerificationCodeData(
    val ownerId: String,
    val formattedPhoneNumber: String
)
