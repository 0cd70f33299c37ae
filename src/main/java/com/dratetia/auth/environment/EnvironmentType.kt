package com.dratetia.auth.environment

/**
 * The environments the library can sign in against. [value] is the name the environment picker
 * shows.
 */
enum class EnvironmentType(val value: String) {
    PROD("Production"),
    STG("Staging"),
    QA("QA"),
    PRE_PROD("Pre-Production")
}
