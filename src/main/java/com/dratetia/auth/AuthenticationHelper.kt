/*
 * Keeps one process-wide set of account settings and wraps Android's AccountManager so the rest of
 * the login code can find, create, refresh and sign out the user's account of one configured type.
 * initializeAuthentication must run first, because it fills the lateinit context, account type and
 * token type that most other methods read. Most methods act on the current account, which is the
 * first one AccountManager lists for the type. They keep state in that account's user data under
 * private keys, and the access token is also cached as the account's auth token. A successful
 * login goes through updateSuccessAccount and updateUserData, token reads go through
 * blockingGetAuthToken, and logout goes through signOutUser and invalidateAccount.
 */
package com.dratetia.auth

import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.content.Context
import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dratetia.auth.core.Logout
import com.dratetia.auth.environment.Environment
import com.dratetia.auth.environment.EnvironmentConfig
import com.dratetia.auth.environment.EnvironmentType
import com.dratetia.auth.login.model.LoginResponseData
import com.dratetia.auth.utils.d
import com.dratetia.auth.utils.e

object AuthenticationHelper {

    /**
     * Public keys and codes shared with callers for login result extras and status reporting.
     */
    const val KEY_USERNAME = "auth_login_username"

    const val KEY_LOGIN_STATUS_CODE = "login_status_code"

    const val KEY_LOGIN_HEADER_MESSAGE = "login_header_message"

    const val KEY_LOGIN_BODY_MESSAGE = "login_body_message"

    /**
     * CODE_AUTH_FAILURE, CODE_POLICY_AVAILABLE and CODE_POLICY_DECLINED also select which user
     * data key isConsentRequired, setIsConsentRequired and removeConcernRequired read or write.
     */
    const val CODE_AUTH_FAILURE = 401

    const val CODE_POLICY_AVAILABLE = 403

    const val CODE_POLICY_DECLINED = 1001

    const val KEY_CODE_POLICY_AVAILABLE = "policy_available"

    const val DATA_ERROR = 1003

    const val OTHER_ERROR = 1004

    const val INTERNET_DISCONNECTED = 1002
    /**
     * Action of the Intent built by updateSuccessAccount, which returns the Intent for the caller
     * to send instead of sending it here.
     */
    const val AUTH_LOGIN_BROADCAST_RECEIVER = "com.dratetia.auth.login.authentication.status"

    const val KEY_API_STATUS_CODE = "auth_api_status_code"

    const val KEY_API_ERROR_MESSAGE = "auth_api_error_message"

    const val KEY_ACCOUNT_STATUS_TYPE = "auth_account_status_type"

    const val KEY_IS_MULTI_USER_LOGGED_IN = "IS_MULTI_USER_LOGGED_IN"

    const val AUTH_REFRESH_BROADCAST_RECEIVER = "com.dratetia.auth.refresh_authentication_status"

    /**
     * Public because callers can read it, while getAuthCookies, setAuthCookies and updateUserData
     * store it on the account and signOutUser parses a refresh token out of its value.
     */
    const val KEY_COOKIES = "pi.cookies"

    //Util variables
    private var enableSignInHelp = false
    private var enableCreateAccount = false
    /**
     * Starts as true but initializeAuthentication overwrites it with its own parameter, whose
     * default is false.
     */
    private var enableErrorLog = true
    /**
     * These lateinit fields stay unset until initializeAuthentication runs, and any method reading
     * them before that throws UninitializedPropertyAccessException.
     */
    private lateinit var authTokenType: String
    private lateinit var accountType: String
    private lateinit var context: Context
    /**
     * Null before initialization, so getClientId and the two URL getters return null until then.
     */
    private var environmentConfig: HashMap<EnvironmentType, EnvironmentConfig>? = null

    /**
     * Private user data keys, all stored as strings on the account: booleans are written with
     * toString and read back with toBoolean.
     */
    private const val KEY_ACCESS_TOKEN = "pi.accessToken"

    private const val KEY_REFRESH_TOKEN = "key.refreshToken"

    private const val KEY_TIMESTAMP_EXPIRY = "pi.timestampExpiry"

    private const val KEY_AUTH_COMPLETED = "pi.authCompleted"

    private const val KEY_AUTH_CONCERN_REQUIRED = "pi.authConcernRequired"

    private const val KEY_POLICY_CONCERN_REQUIRED = "pi.policyConcernRequired"

    private const val KEY_POLICY_CONCERN_DECLINED = "pi.policyConcernDeclined"

    private const val KEY_SOURCE = "key.source"

    private const val KEY_ALLOW_ACCOUNT_REMOVAL = "pi.allowAccountRemoval"

    private const val KEY_USER_IDENTITY_ID = "pi.userIdentityId"

    /**
     * Each call replaces the stored context, types, config map and error-log flag, but leaves the
     * create-account and sign-in-help flags as they were.
     */
    fun initializeAuthentication(context: Context, accountType: String, authTokenType: String,
                                 environmentConfig: HashMap<EnvironmentType, EnvironmentConfig>,
                                 enableEnvironmentSelection: Boolean = false,
                                 enableErrorLog: Boolean = false) {
        this.environmentConfig = environmentConfig
        this.context = context
        this.accountType = accountType
        this.authTokenType = authTokenType
        this.enableErrorLog = enableErrorLog
        Environment.switchEnvironment(context)
        Environment.setAllowedEnvironmentSelection(enableEnvironmentSelection)
    }

    /**
     * Looks up the config for whatever Environment reports as current, and gives null when that
     * environment has no entry in the map.
     */
    fun getClientId(): String? = this.environmentConfig?.get(Environment.getCurrentEnvironment())?.clientID

    fun getTermsOfUseUrl(): String? = this.environmentConfig?.get(Environment.getCurrentEnvironment())?.termsOfUseUrl
    fun getPrivacyPolicyUrl(): String? = this.environmentConfig?.get(Environment.getCurrentEnvironment())?.privacyPolicyUrl

    fun enableCreateAccount(enable: Boolean) {
        enableCreateAccount = enable
    }

    fun isEnabledCreateAccount() = enableCreateAccount

    fun enableSignInHelp(enable: Boolean) {
        enableSignInHelp = enable
    }

    fun isEnabledSignInHelp() = enableSignInHelp

    /**
     * With several accounts of the type, the one chosen follows AccountManager's listing order. An
     * empty list gives null, which makes isLoggedIn false.
     */
    fun getCurrentAccount(): Account? {
        val accounts = getAccounts()
        return if (accounts.isNotEmpty()) accounts[0] else null
    }

    fun isLoggedIn(): Boolean = getCurrentAccount() != null

    fun isErrorLogEnabled(): Boolean = enableErrorLog

    fun getLoggedInUserId(): String? {
        val accountManager = AccountManager.get(context)
        return getCurrentAccount()?.let {
            accountManager.getUserData(it, KEY_USER_IDENTITY_ID)
        }
    }

    fun getAccounts(): Array<Account> {
        val manager = AccountManager.get(context)
        return manager.getAccountsByType(accountType)
    }

    /**
     * Scans in order and stops at the first exact, case-sensitive name match; the labelled run
     * block lets return@loop leave forEach early. Returns null when nothing matches.
     */
    fun getAccountByName(userName: String): Account? {
        val accounts = getAccounts()
        var account: Account? = null
        run loop@{
            accounts.forEach {
                if (it.name == userName) {
                    account = it
                    return@loop
                }
            }
        }
        return account
    }

    /**
     * A null activity throws IllegalArgumentException before AccountManager is touched. The source
     * option reaches the authenticator in the options bundle, and the null handler means the
     * callback runs on the main thread.
     */
    fun addAccount(activity: AppCompatActivity?, callback: AccountManagerCallback<Bundle>) {
        if (activity == null) {
            throw IllegalArgumentException("Invalid context and/or callback")
        }
        val authBundle = Bundle().apply {
            putString(KEY_SOURCE, "app")
        }
        val manager = AccountManager.get(activity)
        manager.addAccount(accountType, authTokenType,
                null, authBundle, activity,
                callback, null)
    }

    /**
     * Reads only the cached token, with no expiry check and no authenticator call; null when there
     * is no account or nothing is cached.
     */
    internal fun getAuthToken(): String? {
        val account = getCurrentAccount()
        val manager = AccountManager.get(context)
        return manager.peekAuthToken(account ?: return null, authTokenType)
    }

    /**
     * A forced update always invalidates the cached token, while otherwise the token is
     * invalidated only if isAccessTokenExpired says so. Only when the cache is then empty does
     * AccountManager.getAuthToken ask the authenticator. For example, with forceUpdate false and a
     * stored expiry still ahead, the cached token comes back at once. The .result call blocks
     * until the authenticator answers, so this belongs off the main thread. Any exception there is
     * logged and becomes null, as does having no account.
     */
    fun blockingGetAuthToken(forceUpdate: Boolean, notifyAuthFailure: Boolean,
                             callback: AccountManagerCallback<Bundle>?): String? {
        val account = getCurrentAccount()
        if (account != null) {
            val manager = AccountManager.get(context)
            var oldAuthToken = manager.peekAuthToken(account, authTokenType)
            if (forceUpdate) {
                d(message = "Invalidating existing token")
                manager.invalidateAuthToken(accountType, oldAuthToken)
            } else {
                invalidateTokenIfExpired(manager, account)
            }
            // Peeks again because either invalidation above may have just cleared the cache.
            oldAuthToken = manager.peekAuthToken(account, authTokenType)
            return if (oldAuthToken != null) {
                oldAuthToken
            } else {
                try {
                    val authToken = manager.getAuthToken(account, authTokenType,
                            null, notifyAuthFailure,
                            callback, null)
                    authToken.result.getString(AccountManager.KEY_AUTHTOKEN)
                } catch (exception: Exception) {
                    e("Exception", exception.message, exception)
                    null
                }
            }
        }
        return null
    }

    /**
     * Invalidate the user account
     *
     * @param context required to retrieve account
     * @param account the account to be invalidated
     * @param callback notified when the account has been removed
     * @param remove whether the account is removed entirely instead of only having its data cleared
     */
    fun invalidateAccount(context: Context?, account: Account?,
                          callback: AccountManagerCallback<Bundle>?, remove: Boolean) {
        // With a null account or context this only logs and returns, and the callback is never
        // invoked.
        if (account == null || context == null) {
            e(message = "Invalid account, callback and/or context. Aborting account removal.")
            return
        }
        val userName = account.name
        val accountManager = AccountManager.get(context)
        // Clears the flag on the account passed in.
        accountManager.setUserData(account, KEY_AUTH_COMPLETED, false.toString())
        if (remove) {
            d(message = "Explicitly removes account: $userName")
            // The flag is stored before removal is requested, so allowAccountRemoved can read true
            // once removal starts.
            accountManager.setUserData(account, KEY_ALLOW_ACCOUNT_REMOVAL,
                    remove.toString())
            accountManager.removeAccount(account, null, callback, null)
        } else {
            // Keeps the account but blanks its stored data. Afterwards isLoggedIn stays true,
            // isAuthCompleted reads false, and isAccessTokenExpired reads true because the blank
            // expiry fails toLongOrNull.
            accountManager.clearPassword(account)
            accountManager.setUserData(account, KEY_USER_IDENTITY_ID, "")
            accountManager.setUserData(account, KEY_ACCESS_TOKEN, "")
            accountManager.setUserData(account, KEY_REFRESH_TOKEN, "")
            accountManager.setUserData(account, KEY_TIMESTAMP_EXPIRY, "")
            accountManager.setUserData(account, KEY_AUTH_COMPLETED, false.toString())
            // Drops the cached auth token too, so peekAuthToken and blockingGetAuthToken cannot
            // hand back the old access token.
            accountManager.invalidateAuthToken(accountType, accountManager.peekAuthToken(account, authTokenType))
        }
    }

    /**
     * Checks if the access token of the current account is expired.
     * If it is expired return true else false
     */
    fun isAccessTokenExpired(): Boolean {
        val accountManager = AccountManager.get(context)
        val account = getCurrentAccount()
        return account?.let {
            val expiryTimestamp = accountManager.getUserData(it, KEY_TIMESTAMP_EXPIRY)
            val currentTimeStamp = System.currentTimeMillis()
            // The stored value is epoch milliseconds from getExpiryTimestamp; expired means now is
            // at or past it. A missing or blank value counts as expired.
            val expiry = expiryTimestamp?.toLongOrNull() ?: return@let true
            // Example: a stored 4,600,000 and now 4,600,000 give 0, which counts as expired, while
            // now 4,599,999 gives -1, not expired. With no current account the result is false,
            // not true.
            currentTimeStamp - expiry >= 0
        } ?: false
    }

    /**
     * Called only by blockingGetAuthToken. The expiry check reads the current account, while the
     * token dropped is the one for the account passed in.
     */
    private fun invalidateTokenIfExpired(am: AccountManager, account: Account) {
        if (isAccessTokenExpired()) {
            d(message = "Token expired. Invalidating: ${account.name}")
            val token = am.peekAuthToken(account, authTokenType)
            am.invalidateAuthToken(accountType, token)
        }
    }

    /**
     * Checks if the auth token is available.
     * If a token is cached for the current account return true else false
     */
    fun isAuthTokenAvailable(): Boolean {
        val accountManager = AccountManager.get(context)
        val account = getCurrentAccount()
        return account?.let {
            accountManager.peekAuthToken(it, authTokenType) != null
        } ?: false
    }

    /**
     * This is set when login call is complete and set to false when logout
     */
    fun isAuthCompleted(): Boolean {
        // A missing value reads as null and so false, and toBoolean accepts only "true", ignoring
        // case.
        val account = getCurrentAccount()
        return account?.let {
            AccountManager.get(context).getUserData(it, KEY_AUTH_COMPLETED)?.toBoolean()
        } ?: false
    }

    /**
     * Set whether authentication has been completed for the current account
     *
     * @param isAuthCompleted the boolean to be saved
     */
    fun setAuthCompleted(isAuthCompleted: Boolean) {
        // Does nothing when no account exists yet, so it takes effect only after an account has
        // been added.
        val account = getCurrentAccount()
        account?.let {
            AccountManager.get(context).setUserData(it, KEY_AUTH_COMPLETED, isAuthCompleted.toString())
        }
    }

    /**
     * A flag to enable the logout by explicit user action
     */
    fun allowAccountRemoved(): Boolean {
        // Reads the flag that invalidateAccount writes on its remove path; false with no account
        // or no stored value.
        val account = getCurrentAccount()
        return account?.let {
            AccountManager.get(context).getUserData(it, KEY_ALLOW_ACCOUNT_REMOVAL)?.toBoolean()
        } ?: false
    }

    fun setAccountRemoval(allowRemoval: Boolean) {
        val account = getCurrentAccount()
        account?.let {
            AccountManager.get(context).setUserData(it, KEY_ALLOW_ACCOUNT_REMOVAL, allowRemoval.toString())
        }
    }

    /**
     * Only a stored "true" counts as required; "false" written by setIsConsentRequired and the
     * empty string from removeConcernRequired both read as not required.
     */
    fun isConsentRequired(statusCode: Int): Boolean {
        val account = getCurrentAccount()
        return account?.let {
            val accountManager = AccountManager.get(context)
            // Any status code other than the three constants reads as not required.
            when (statusCode) {
                CODE_AUTH_FAILURE -> {
                    accountManager.getUserData(it, KEY_AUTH_CONCERN_REQUIRED)?.toBoolean() == true
                }
                CODE_POLICY_AVAILABLE -> {
                    accountManager.getUserData(it, KEY_POLICY_CONCERN_REQUIRED)?.toBoolean() == true
                }
                CODE_POLICY_DECLINED -> {
                    accountManager.getUserData(it, KEY_POLICY_CONCERN_DECLINED)?.toBoolean() == true
                }
                else -> false
            }
        } ?: false
    }

    fun setIsConsentRequired(statusCode: Int, isRequired: Boolean) {
        val account = getCurrentAccount()
        account?.let {
            val accountManager = AccountManager.get(context)
            // Other status codes fall through the when without writing anything.
            when (statusCode) {
                CODE_AUTH_FAILURE -> {
                    accountManager.setUserData(it, KEY_AUTH_CONCERN_REQUIRED,
                            isRequired.toString())
                }
                CODE_POLICY_AVAILABLE -> {
                    accountManager.setUserData(it, KEY_POLICY_CONCERN_REQUIRED,
                            isRequired.toString())
                }
                CODE_POLICY_DECLINED -> {
                    accountManager.setUserData(it, KEY_POLICY_CONCERN_DECLINED,
                            isRequired.toString())
                }
            }
        }
    }

    /**
     * Writes an empty string instead of deleting the key, which isConsentRequired reads as false.
     * An empty vararg or unknown codes change nothing.
     */
    fun removeConcernRequired(vararg statusCodes: Int) {
        val account = getCurrentAccount()
        account?.let {
            val accountManager = AccountManager.get(context)
            // Inside forEach, it is the status code, so the writes use the outer account variable.
            statusCodes.forEach {
                when (it) {
                    CODE_AUTH_FAILURE -> {
                        accountManager.setUserData(account, KEY_AUTH_CONCERN_REQUIRED,
                                "")
                    }
                    CODE_POLICY_AVAILABLE -> {
                        accountManager.setUserData(account, KEY_POLICY_CONCERN_REQUIRED,
                                "")
                    }
                    CODE_POLICY_DECLINED -> {
                        accountManager.setUserData(account, KEY_POLICY_CONCERN_DECLINED, "")
                    }
                }
            }
        }
    }

    /**
     * Null when there is no account or nothing stored under KEY_COOKIES, which updateUserData
     * fills from the login response.
     */
    fun getAuthCookies(): String? {
        val account = getCurrentAccount()
        return account?.let {
            val accountManager = AccountManager.get(context)
            accountManager.getUserData(it, KEY_COOKIES)
        }
    }

    fun setAuthCookies(authCookies: String) {
        val account = getCurrentAccount()
        account?.let {
            val accountManager = AccountManager.get(context)
            accountManager.setUserData(it, KEY_COOKIES, authCookies)
        }
    }

    /**
     * Reads the refresh token before invalidateAccount removes the account, because removal
     * deletes the account's user data with it. It then passes the token to Logout to end the
     * session. Returns Logout's result, or 0 when there is no current account or no refresh token
     * can be found.
     */
    suspend fun signOutUser(context: Context, callback: AccountManagerCallback<Bundle>?) : Int {
        // Remove the existing account from the Android system
        val accountManager = AccountManager.get(context)
        val account = getCurrentAccount()
        var refreshToken: String?
        account?.let {
            refreshToken = accountManager.getUserData(it, KEY_REFRESH_TOKEN)
            // As a fallback, takes the text after the first PiAuthSession= in the stored cookies,
            // up to the next semicolon. For "a=1; PiAuthSession=xyz; b=2" the first split gives
            // "xyz; b=2" and the second gives "xyz".
            if(refreshToken.isNullOrEmpty()) {
                val cookies = AuthenticationHelper.getAuthCookies()

                cookies?.let{

                    val valuesArray = cookies.split("PiAuthSession=")
                    if (valuesArray.size > 1){
                        val singleValues = valuesArray[1].split(";")
                        if (singleValues.isNotEmpty()){
                            refreshToken = singleValues[0]
                        }
                    }

                }
            }
            // Remove is true, so the account is removed whether or not a refresh token was found.
            AuthenticationHelper.invalidateAccount(context, it, callback, true)
            if (!refreshToken.isNullOrEmpty()) {
                val logout = Logout(context)
                // The !! holds because the check just above guarantees a non-empty value.
                return logout.logout(refreshToken!!)
            }
        }
        return 0
    }

    /**
     * A null response returns null without creating an account. Otherwise the account is added
     * with no user data and then filled by updateUserData. The returned Intent carries the name,
     * type, access token, multi-user flag and LOGIN_SUCCESS status.
     */
    internal fun updateSuccessAccount(userName: String, loginResponse: LoginResponseData?, isMultiUserLoggedIn: Boolean): Intent? {
        loginResponse?.let {
            val account = Account(userName, accountType)
            val intent = Intent(AUTH_LOGIN_BROADCAST_RECEIVER)
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, account.name)
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType)
            intent.putExtra(AccountManager.KEY_AUTHTOKEN, it.access_token)
            intent.putExtra(KEY_IS_MULTI_USER_LOGGED_IN, isMultiUserLoggedIn)
            intent.putExtra(KEY_ACCOUNT_STATUS_TYPE, AuthenticationType.LOGIN_SUCCESS.name)
            val accountManager = AccountManager.get(context)
            // If an account with this name and type already exists, the false result is ignored
            // and updateUserData still overwrites that account's data.
            accountManager.addAccountExplicitly(account, "NotStored", null)
            updateUserData(accountManager, account, it)
            return intent
        }
        return null
    }

    /**
     * Turns a lifetime in seconds into an absolute expiry in epoch milliseconds: now 1,000,000
     * with expires_in "3600" gives 1,000,000 + 3,600,000 = 4,600,000. A non-numeric expires_in
     * throws NumberFormatException from toLong.
     */
    private fun getExpiryTimestamp(expiresIn: String) =
            (System.currentTimeMillis() + expiresIn.toLong() * 1000).toString()

    /**
     * Writes every login field, then caches the access token with setAuthToken so peekAuthToken
     * returns it without calling the authenticator. setAuthCompleted then marks the current
     * account, the first of the type, as completed.
     */
    internal fun updateUserData(accountManager: AccountManager, account: Account, response: LoginResponseData) {
        accountManager.setUserData(account, KEY_USER_IDENTITY_ID, response.userId)
        accountManager.setUserData(account, KEY_ACCESS_TOKEN, response.access_token)
        accountManager.setUserData(account, KEY_REFRESH_TOKEN, response.refresh_token)
        accountManager.setUserData(account, KEY_TIMESTAMP_EXPIRY,
                getExpiryTimestamp(response.expires_in))
        accountManager.setUserData(account, KEY_COOKIES, response.cookie)
        accountManager.setUserData(account, KEY_AUTH_COMPLETED, true.toString())
        accountManager.setAuthToken(account, authTokenType, response.access_token)
        setAuthCompleted(true)
    }

}
