package com.melvivik.writer.lib.core.net

import com.melvivik.writer.lib.core.model.PWEnvironment

/**
 * Base URLs of the Writer backends for the current environment. When the Java system property
 * `writer.server` is set (for example http://127.0.0.1:8080), it takes the place of every host.
 */
object ApiEndpoints {

    const val SERVER_SETTING = "writer.server"

    var environment: PWEnvironment = PWEnvironment.PRODUCTION

    val baseUrlAuthentication: String
        get() = baseUrl("api", environment)

    val baseUrlUpdateChecker: String
        get() = baseUrl("version", environment)

    val baseUrlCitation: String
        get() = baseUrl("citation", environment)

    val baseUrlProject: String
        get() = baseUrl("projects", environment)

    val baseUrlNotebook: String
        get() = baseUrl("notebook", environment)

    fun getBaseUrlWritersGuide(environment: PWEnvironment): String = baseUrl("guide", environment)

    fun getCitationGenerateKey(): String = "writer-android-${environment.name.toLowerCase()}"

    private fun baseUrl(service: String, environment: PWEnvironment): String {
        val server = System.getProperty(SERVER_SETTING)
        if (!server.isNullOrEmpty()) return server.trimEnd('/') + "/"
        val suffix = when (environment) {
            PWEnvironment.PRODUCTION -> ""
            PWEnvironment.CERT -> "-cert"
            PWEnvironment.STAGING -> "-stg"
        }
        return "https://$service$suffix.writer.example/"
    }
}
