package com.dratetia.auth.core

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.dratetia.auth.AuthenticationType
import com.dratetia.auth.network.Result
import com.dratetia.auth.network.ServiceBuilder

/**
 * <p>
 * Logout Api class to log the user out on the server.
 * </p>
 *
 */
class Logout(val context: Context) {

    /**
     * Sends the logout request for the given token.
     * Returns the response code, or 0 when there is none.
     */
    suspend fun logout(token: String): Int = handleResponse(
        ServiceBuilder.getInstance(context).createService(LogoutService::class.java).logout(token, false)
    ) ?: 0

    /**
     * A successful response only yields its code. A failure also broadcasts a status intent before
     * its code is returned.
     */
    private fun handleResponse(response: Result<LogoutResponse>): Int? = when (response) {
        is Result.Success -> {
            response.code
        }
        is Result.Failure -> {
            // Logout failures go out on the login status action with the login-failure type, code
            // and body, so receivers registered for login results also get them.
            val authenticationStatus = Intent("com.dratetia.auth.login.authentication.status").apply {
                putExtra("auth_account_status_type",
                    AuthenticationType.LOGIN_FAILURE.name)

                putExtra("login_status_code", response.code)
                putExtra("login_body_message", response.data)
        }
            LocalBroadcastManager.getInstance(context).sendBroadcast(authenticationStatus)
            response.code
        }
    }
}
