/*
 * Holds the status, message and code strings of a failed login.
 */
package com.dratetia.auth.login.model

data class LoginError(
    val status: String,
    val message: String,
    val code: String
)
