/*
 * Password reset reply: status text plus an untyped data payload.
 */
package com.dratetia.auth.signinhelp.model

data class PasswordResetResponse(
    val status: String,
    val data: Any
)
