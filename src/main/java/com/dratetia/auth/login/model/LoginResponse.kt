/*
 * Pairs a login status string with its nested response data.
 */
package com.dratetia.auth.login.model

data class LoginResponse(
    val status: String,
    val data: LoginResponseData,
)
