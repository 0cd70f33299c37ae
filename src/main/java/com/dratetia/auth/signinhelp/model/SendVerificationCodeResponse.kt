/*
 * Verification-code reply: status text plus typed SendVerificationCodeData payload.
 */
package com.dratetia.auth.signinhelp.model

data class SendVerificationCodeResponse(
    val status: String,
    val data: SendVerificationCodeData
)
