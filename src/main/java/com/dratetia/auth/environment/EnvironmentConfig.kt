package com.dratetia.auth.environment

/**
 * Configuration values for an environment.
 */

data class EnvironmentConfig(
    val clientID: String,
    val privacyPolicyUrl: String,
    val termsOfUseUrl: String
)
