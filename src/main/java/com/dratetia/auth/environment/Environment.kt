/*
 * Selects the API base URL from a fixed list of environments and persists the chosen index in
 * private SharedPreferences. switchEnvironment reads the saved index, stores a new position if one
 * differs, then sets apiBaseUrl through switchEnvironmentUrls. getBaseUrl reads apiBaseUrl, so
 * switchEnvironment must run first or the lateinit access throws. The selection flag is held as
 * plain state alongside.
 */
package com.dratetia.auth.environment

import android.content.Context
import android.content.SharedPreferences

private const val PREFERENCE_NAME = "com.dratetia.auth.pref"
private const val CURRENT_ENVIRONMENT = "CurrentEnvironment"
/**
 * Index 0 is PROD in allowedEnvironments, so the default resolves to the production URL.
 */
private const val DEFAULT_ENVIRONMENT = 0

/**
 * The [Environment] object handles environment selection for the application.
 * It stores the selected environment and provides the api base url for it
 * ([EnvironmentType.PROD], [EnvironmentType.STG], [EnvironmentType.QA] or [EnvironmentType.PRE_PROD]).
 *
 */

object Environment {

    private val allowedEnvironments = arrayOf(EnvironmentType.PROD,
                                                EnvironmentType.STG,
                                                EnvironmentType.QA,
                                                EnvironmentType.PRE_PROD
    )

    private var currentEnvironmentIndex: Int = DEFAULT_ENVIRONMENT

    private var allowedEnvironmentSelection: Boolean = true

    private lateinit var apiBaseUrl: String

    /**
     * When the writer.server system property (scheme://host:port) is set, the environment's URL
     * keeps its path and is sent to that server instead.
     */
    fun getBaseUrl(): String {
        val server = System.getProperty("writer.server") ?: return apiBaseUrl
        return server.trimEnd('/') + java.net.URI(apiBaseUrl).rawPath
    }

    fun getAllEnvironments(): Array<EnvironmentType> {
        return allowedEnvironments
    }

    fun getCurrentEnvironment(): EnvironmentType {
        // The index must be 0 to 3; any other saved or passed position makes this lookup throw.
        return allowedEnvironments[currentEnvironmentIndex]
    }

    fun setAllowedEnvironmentSelection(isEnable:Boolean){
        this.allowedEnvironmentSelection = isEnable
    }

    fun getAllowedEnvironmentSelection(): Boolean {
        return allowedEnvironmentSelection
    }

    private fun switchEnvironmentUrls(environmentType: EnvironmentType?) {
        when (environmentType) {
            EnvironmentType.STG -> apiBaseUrl = "https://int.platform.example/v1/piapi-int/"

            EnvironmentType.QA -> apiBaseUrl = "https://tst.platform.example/v1/piapi-test/"

            EnvironmentType.PRE_PROD -> apiBaseUrl = "https://pqa.platform.example/v1/piapi-pqa/"

            else -> {
                apiBaseUrl = "https://api.platform.example/v1/piapi/"
            }
        }
    }

    private fun getSharedPreference(context: Context): SharedPreferences {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE)
    }

    fun switchEnvironment(context: Context?, environmentPosition: Int? = null) {
        if (context != null) {
            // The saved index is read first so the preference is rewritten only when the new
            // position actually differs.
            currentEnvironmentIndex = getSharedPreference(context).getInt(CURRENT_ENVIRONMENT, DEFAULT_ENVIRONMENT)
            environmentPosition?.let {
                if (currentEnvironmentIndex != it)
                    getSharedPreference(context).edit().putInt(CURRENT_ENVIRONMENT, it).apply()
                currentEnvironmentIndex = it
            }

        } else
            currentEnvironmentIndex = DEFAULT_ENVIRONMENT

        switchEnvironmentUrls(getCurrentEnvironment())

    }
}
