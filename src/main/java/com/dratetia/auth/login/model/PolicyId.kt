/*
 * Describes one policy by its id, description and URL string.
 */
package com.dratetia.auth.login.model

data class PolicyId(
    val id: String,
    val description: String,
    val url: String
)
