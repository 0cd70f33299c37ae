package com.melvivik.writer.base.model.auth

/**
* Authenticated User
**/
data class AuthUser(
        val userId: String? = null,
        val userName: String? = null,
        val token: String? = null,
        val userType: String? = null,
        val status: String? = null
)
