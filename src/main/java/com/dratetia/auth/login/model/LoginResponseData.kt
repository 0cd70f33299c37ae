/*
 * Holds login tokens, identifiers, URLs and a cookie value.
 */
package com.dratetia.auth.login.model

/**
 * Only access_token is nullable and has a default; only cookie can be reassigned after
 * construction.
 */
data class LoginResponseData(
    val access_token: String? = "",
    val refresh_token: String,
    val expires_in: String,
    val userId: String,
    val homeCountryCode: String,
    val sessionId: String,
    val loginSuccessUrl: String,
    val forceResetPasswordUrl: String,
    var cookie: String,
)
