package com.dratetia.auth.core

/**
 * <p>
 * Logout Api Service response data class
 * </p>
 *
 */
data class LogoutResponse(val statusCode: String)
