/*
 * Backs the account type with a token refresh and a sign-in hand-off. getAuthToken reads the
 * account's stored cookie and sends it through getRefreshToken, which blocks on the refresh API,
 * and updateResponse, which turns the Result into a data, code and message triple. On success the
 * new data is stored and the access token returned; otherwise the bundle carries an
 * AuthenticationActivity intent from the private addAccount, 401 and 403 invalidate the account,
 * and the failure is broadcast locally.
 */
package com.dratetia.auth.core

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.dratetia.auth.AuthenticationActivity
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.AuthenticationType
import com.dratetia.auth.login.model.LoginResponse
import com.dratetia.auth.login.model.LoginResponseData
import com.dratetia.auth.login.repo.LoginAPI
import com.dratetia.auth.network.Result
import com.dratetia.auth.network.ServiceBuilder
import com.dratetia.auth.utils.d
import com.dratetia.auth.utils.e

import kotlinx.coroutines.runBlocking

/**
 * Account authenticator that refreshes tokens from the stored cookies and
 * hands out the [AuthenticationActivity] intent when the user has to sign in.
 *
 * Using the getAuthTokenLabel() method, the label for the token type is exposed to users.
 * */
internal class Authenticator(val context: Context) : AbstractAccountAuthenticator(context) {

    /**
     * Returns an empty bundle without checking anything, as updateCredentials, editProperties and
     * hasFeatures do below.
     */
    override fun confirmCredentials(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        options: Bundle?
    ): Bundle? {
        return Bundle()
    }

    override fun updateCredentials(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        authTokenType: String?,
        options: Bundle?
    ): Bundle? {
        return Bundle()
    }

    override fun getAuthToken(
        response: AccountAuthenticatorResponse?,
        account: Account?,
        authTokenType: String?,
        options: Bundle?
    ): Bundle? {
        // Without an account there is no stored cookie to refresh with, so an empty bundle is
        // returned.
        if(account == null) return Bundle()

        val accountManager = AccountManager.get(context)
        val cookie = accountManager.getUserData(account, "pi.cookies")

        // Blocks this thread until the refresh call returns; the stored cookie string is what is
        // sent as the refresh token.
        val (loginResponseData, code, message) = getRefreshToken(cookie)
        // Null data means failure even with a success code: a Success without body data gives
        // null, its code and an empty message, and takes the sign-in branch.
        if (loginResponseData != null) {
            AuthenticationHelper.updateUserData(accountManager, account, loginResponseData)
            val result = Bundle()
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name)
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type)
            result.putString(AccountManager.KEY_AUTHTOKEN, loginResponseData.access_token)
            result.putString(
                "auth_account_status_type",
                AuthenticationType.REFRESH_TOKEN_SUCCESS.name
            )
            return result
        } else {
            // refresh failed: return the sign-in intent along with the failure details
            val result = addAccount(response, account.type, code == 403, account.name, message)
            // The bundle from addAccount holds only KEY_INTENT, so these extras sit beside it;
            // policy_available in that intent is true exactly for code 403, so e.g. a 500 leads to
            // the plain login screen.
            result.apply {
                putString(
                    "auth_account_status_type",
                    AuthenticationType.REFRESH_TOKEN_FAILURE.name
                )
                putInt("auth_api_status_code", code ?: 0)
                if (message != null) {
                    putString("auth_api_error_message", message)
                }
            }

            // remove account from account manager if refresh token returned 401/403
            if (code == 401 || code == 403) {
                // The account name was already put into the sign-in intent, so the activity still
                // receives it after the account is invalidated.
                AuthenticationHelper.invalidateAccount(context, account, null, true)
            }

            // In-app listeners get the same extras as the returned bundle, including the sign-in
            // intent under KEY_INTENT.
            val intent = Intent("com.dratetia.auth.refresh_authentication_status")
            intent.putExtras(result)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            return result
        }
    }

    override fun getAuthTokenLabel(authTokenType: String?): String {
        return authTokenType ?: ""
    }

    override fun editProperties(response: AccountAuthenticatorResponse?, accountType: String?): Bundle? {
        return Bundle()
    }
    override fun addAccount(response: AccountAuthenticatorResponse?, accountType: String?,
                            authTokenType: String?, requiredFeatures: Array<String>?,
                            options: Bundle?): Bundle? {
        // Ignores the token type, features and options, so a new account starts at the plain login
        // screen with no account name or error message.
        return addAccount(response, accountType)
    }

    override fun hasFeatures(response: AccountAuthenticatorResponse?, account: Account?, features: Array<String>?): Bundle? {
        return Bundle()
    }

    /**
     * Only builds the intent; AccountManager launches it from KEY_INTENT, and the response extra
     * lets the activity's base class send the final result, or a cancel, back to the original
     * caller.
     */
    private fun addAccount(response: AccountAuthenticatorResponse?, accountType: String?, policyAvailable: Boolean? = false, accountName: String? = null, errorMessage: String? = null): Bundle {
        var intent = Intent(context, AuthenticationActivity::class.java).apply {
            putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
            putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType)
            accountName?.let {
                putExtra(AccountManager.KEY_ACCOUNT_NAME, it)
            }
            putExtra("policy_available", policyAvailable)
            // A 403 body names the escrow ticket of the policies to agree to.
            putExtra("auth_api_error_message", errorMessage)
        }
        return Bundle().apply {
            putParcelable(AccountManager.KEY_INTENT, intent)
        }
    }

    private fun getRefreshToken(
        refreshToken: String
    ): Triple<LoginResponseData?, Int?, String?> = runBlocking {

        val queryMap = HashMap<String, String>(3)
        queryMap["client_id"] = AuthenticationHelper.getClientId() ?: ""
        queryMap["refresh"] = "true"
        queryMap["isMobile"] = "true"

        val loginApi = ServiceBuilder.getInstance(context).createService(LoginAPI::class.java)
        val response = loginApi.refreshToken(refreshToken, queryMap)
        updateResponse(response)
    }

    private fun updateResponse(response: Result<LoginResponse>): Triple<LoginResponseData?, Int?, String?> {
        return when (response) {
            is Result.Success -> {
                d("Response", "code=${response.code}")
                val loginResponseData = response.data?.data
                // All Set-Cookie values join into one bracketed list with a trailing bar: headers
                // a=1 and b=2 give "[a=1,b=2]|", and a missing header gives "|".
                val cookies = response.header?.values("Set-Cookie")
                val cookie = cookies?.joinToString(",", "[", "]") ?: ""
                loginResponseData?.cookie = "$cookie|"
                Triple(loginResponseData, response.code, "")
            }
            is Result.Failure -> {
                e("Response", response.data.toString())
                // The failure body becomes the message, which getAuthToken forwards into the
                // sign-in intent and the failure bundle.
                Triple(null, response.code, response.data)
            }
        }
    }
}
