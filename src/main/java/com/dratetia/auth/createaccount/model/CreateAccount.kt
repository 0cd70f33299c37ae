package com.dratetia.auth.createaccount.model

/**
 * <p>
 * Create Account Data POJO class
 * </p>
 *
 */
data class CreateAccount (
    val firstName: String,
    val lastName: String,
    val email: String,
    val userName: String,
    val password: String,
    val authGroupName: String,
    val productType: String,
    val fromInvite: Boolean,
    val countryName: String,
)
