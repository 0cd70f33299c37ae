package com.melvivik.writer.lib.core.model

/**
 * The Writer backend environments; ApiEndpoints gives each its base URLs.
 */
enum class PWEnvironment {
    CERT,
    PRODUCTION,
    STAGING
}
