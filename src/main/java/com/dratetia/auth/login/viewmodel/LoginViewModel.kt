/*
 * Runs the sign-in, account-creation, password-reset and EULA-consent flows for the authentication
 * screens, with each network call on the IO dispatcher inside viewModelScope. Outcomes go out only
 * through three LiveData values: a screen-state number, a numeric message code, and an Intent
 * carrying the final result back to the host. Most public actions first check connectivity, post
 * 109 and return when offline, then build a service from ServiceBuilder and pass the returned
 * Result to a private handler that branches on Success or Failure. Account-creation lookups first
 * fetch an escrow token and go on only when one comes back. State carries across calls: a code
 * send stores phoneNumber, ownerId and isCreateAccount for verifyMobileCode, a 403 login stores
 * escrowData for the policy calls, and a single-account verification stores accountInfo for
 * createNewPassword.
 */
package com.dratetia.auth.login.viewmodel

import android.app.Application
import android.content.Intent
import android.util.Patterns
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.AuthenticationType
import com.dratetia.auth.createaccount.model.AccountInfos
import com.dratetia.auth.createaccount.model.AccountList
import com.dratetia.auth.createaccount.model.CreateAccount
import com.dratetia.auth.createaccount.model.CreateAccountResponse
import com.dratetia.auth.createaccount.model.CreateEscrowResponse
import com.dratetia.auth.createaccount.model.EmailUserNameAvailableResponse
import com.dratetia.auth.createaccount.model.EscrowData
import com.dratetia.auth.createaccount.model.EscrowResponse
import com.dratetia.auth.createaccount.model.ResetPasswordResponse
import com.dratetia.auth.createaccount.model.SendCreateAccountOTPResponse
import com.dratetia.auth.createaccount.repo.CreateAccountAPI
import com.dratetia.auth.login.model.LoginError
import com.dratetia.auth.login.model.LoginResponse
import com.dratetia.auth.login.model.PolicyId
import com.dratetia.auth.login.model.PolicyInfo
import com.dratetia.auth.login.repo.LoginAPI
import com.dratetia.auth.network.Result
import com.dratetia.auth.network.ServiceBuilder
import com.dratetia.auth.signinhelp.model.PasswordResetResponse
import com.dratetia.auth.signinhelp.model.SendVerificationCodeResponse
import com.dratetia.auth.signinhelp.repo.SignInHelpAPI
import com.dratetia.auth.utils.d
import com.dratetia.auth.utils.e
import com.dratetia.auth.utils.getPhoneNumberDigit
import com.dratetia.auth.utils.isOnline
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Takes the Application so it can check connectivity and get the ServiceBuilder instance without
 * holding an Activity.
 */
class LoginViewModel(val app: Application) : AndroidViewModel(app) {
    /**
     * Set only when the policy lookup after a 403 login succeeds, and then holds that login's
     * userName; getPolicyInfo and acceptEulaPolicies read it, so both assume that lookup has run.
     */
    private var escrowData: EscrowData? = null
    /**
     * Every write in this class uses postValue, so handlers running on the IO dispatcher can
     * update it and the value reaches observers on the main thread.
     */
    val screenState = MutableLiveData<Int>()
    /**
     * Private, but messageCode() hands out this same mutable instance, so callers can both observe
     * and post to it.
     */
    private val messageCode = MutableLiveData<Int>()
    /**
     * Receives the Intent for finished outcomes (login success or failure, policy accepted,
     * declined or unavailable); failure Intents share one action string, while successes come from
     * AuthenticationHelper.
     */
    val resultIntent = MutableLiveData<Intent>()
    /**
     * Assigned only when mobile verification returns a number of accounts other than one;
     * getAccountList reads it and so must follow that case.
     */
    private lateinit var resetPasswordInfo: ResetPasswordResponse
    /**
     * Assigned by updateVerificationCode when exactly one account matches; the setter is public,
     * so a caller may also set it, and createNewPassword reads it.
     */
    lateinit var accountInfo: AccountInfos
    /**
     * True while the last code sent was for a new account's mobile number; the resend link sends
     * again on that same path.
     */
    var isCreateAccount = false
        private set
    /**
     * Set to the send response's ownerId, or "" if the response has none, by either code-send
     * handler; verifyResetOTP reads it, so a send must succeed first.
     */
    private lateinit var ownerId: String
    /**
     * Set by both sendResetPasswordOTP and sendCreateAccountOTP before their requests go out, so
     * it holds the number as entered, without the country code.
     */
    lateinit var phoneNumber: String
        private set
    /**
     * Written only by sendResetPasswordOTP; the create-account send does not update it.
     */
    lateinit var countryCode: String
        private set

    fun messageCode(): MutableLiveData<Int> {
        return messageCode
    }

    /**
     * Returns resetPasswordInfo, which exists only after the multiple-account branch of
     * updateVerificationCode.
     */
    fun getAccountList(): ResetPasswordResponse {
        return resetPasswordInfo
    }

    /**
     * Sends a password-grant login; switchMobileScreen only decides what happens on success
     * (screen 11 instead of posting the result Intent) and is set by updateAccountCreated after a
     * new account.
     */
    fun signIn(userName: String, password: String, switchMobileScreen: Boolean = false) {
        if (!isOnline(app)) {
            messageCode.postValue(109)
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val serviceBuilder = ServiceBuilder.getInstance(getApplication())
            val api = serviceBuilder.createService(LoginAPI::class.java)
            val params = HashMap<String, String>(5)
            // A missing client id is sent as an empty string rather than leaving the key out.
            params["client_id"] = AuthenticationHelper.getClientId() ?: ""
            params["grant_type"] = "password"
            params["password"] = password
            params["username"] = userName
            params["isMobile"] = "true"
            val response: Result<LoginResponse> = api.loginAuthentication(params)
            updateLoggedInResponse(response, userName, switchMobileScreen)
        }
    }

    /**
     * Posts a bare Intent with no action, carrying only the LOGIN_SUCCESS status type.
     */
    fun navigateIntoDashboard() {
        val intent = Intent()
        intent.putExtra("auth_account_status_type", AuthenticationType.LOGIN_SUCCESS.name)
        resultIntent.postValue(intent)
    }

    /**
     * Called on the IO coroutine; on success it stores cookies and builds the success Intent, on
     * failure it passes the userName on so a 403 can continue into the policy flow.
     */
    private fun updateLoggedInResponse(
        response: Result<LoginResponse>,
        userName: String,
        switchMobileScreen: Boolean
    ) {
        when (response) {
            is Result.Success -> {
                d("Response", "${response.data}")
                val data = response.data?.data
                // Joins every Set-Cookie value into one bracketed string; with values a=1 and b=2
                // this gives "[a=1,b=2]", and with no header or no values it falls back to "".
                val cookies = response.header?.values("Set-Cookie")?.joinToString(
                    separator = ",",
                    prefix = "[",
                    postfix = "]"
                ) ?: ""
                // Adds a trailing "|", so the example above is stored as "[a=1,b=2]|" and the
                // no-cookie case as "|"; the EULA-accept path joins with "|" and adds no suffix.
                data?.cookie = "$cookies|"
                // The Intent is built and the account updated even when switchMobileScreen later
                // keeps it from being posted.
                val intent = AuthenticationHelper.updateSuccessAccount(userName, data, false)
                // When true, the login is still recorded through updateSuccessAccount, but the
                // screen moves to state 11 and no result Intent is posted.
                if (switchMobileScreen) {
                    screenState.postValue(11)
                } else {
                    resultIntent.postValue(intent)
                }
            }

            is Result.Failure -> {
                e("Response", "${response.data}")
                handleLoggedInError(response, userName)
            }
        }
    }

    /**
     * Internal, so other code in the module can send a login failure through the same mapping;
     * userName defaults to null, which rules out the policy path on a 403.
     */
    internal fun handleLoggedInError(response: Result.Failure, userName: String? = null) {
        // Cleared only when a 403 moves on to the policy lookup, because that lookup posts its own
        // result; every other status code ends with a LOGIN_FAILURE Intent.
        var intentRequired = true
        when (response.code) {
            401 -> {
                // A 401 whose body contains the exact lowercase text "account locked" posts 128;
                // any other 401, including one with a null body, posts 104.
                if (response.data?.contains("account locked") == true) {
                    messageCode.postValue(128)
                } else {
                    messageCode.postValue(104)
                }
            }
            403 -> {
                var tokenValue: String? = null
                // The 403 body is expected to be JSON whose message field is the token for the
                // policy request; any exception while parsing or reading it leaves tokenValue
                // null.
                try {
                    val loginError = Gson().fromJson(response.data, LoginError::class.java)
                    tokenValue = loginError.message
                } catch (ex: Exception) {
                    e(message = "EulaPolicy token exception ${ex.message}")
                }
                when {
                    // Both a missing userName and a missing token fall back to 122 with a failure
                    // Intent; only when both are present does the flow continue to
                    // getEulaPolicies.
                    userName.isNullOrEmpty() -> {
                        intentRequired = true
                        messageCode.postValue(122)
                    }
                    tokenValue.isNullOrEmpty() -> {
                        intentRequired = true
                        messageCode.postValue(122)
                    }
                    else -> {
                        intentRequired = false
                        getEulaPolicies(userName, tokenValue)
                    }
                }
            }
            404 -> {
                messageCode.postValue(121)
            }
            else -> {
                // Any status other than 401, 403 or 404 posts the same 109 that the offline checks
                // use.
                messageCode.postValue(109)
            }
        }

        // For example, a 404 posts 121 and then this Intent with login_status_code 404, the raw
        // body and header message, and the userName, which may be null.
        if (intentRequired) {
            val intent = Intent("com.dratetia.auth.login.authentication.status")
            intent.putExtra("auth_account_status_type", AuthenticationType.LOGIN_FAILURE.name)
            intent.putExtra("login_status_code", response.code)
            intent.putExtra("login_body_message", response.data)
            intent.putExtra("login_header_message", response.message)
            intent.putExtra("auth_login_username", userName)
            resultIntent.postValue(intent)
        }
    }

    /**
     * The service is created on the calling thread, here the IO coroutine of signIn, and the
     * request itself runs in a new IO coroutine.
     */
    private fun getEulaPolicies(userName: String, eulaToken: String) {
        val serviceBuilder = ServiceBuilder.getInstance(app)
        val api = serviceBuilder.createService(LoginAPI::class.java)
        viewModelScope.launch(Dispatchers.IO) {
            val response = api.getEscrowTicket(eulaToken)
            handleGetEulaPoliciesResponse(userName, response)
        }
    }

    /**
     * On success it keeps the escrow data and moves to screen 12, where the policies are shown; on
     * failure it ends the login attempt with POLICY_NOT_AVAILABLE.
     */
    private fun handleGetEulaPoliciesResponse(
        userName: String,
        response: Result<EscrowResponse>
    ) {
        when (response) {
            is Result.Success -> {
                d(message = "GetEulaPolicesResponse = ${response.data}")
                // If the response carries no data, escrowData becomes null, the userName is not
                // stored, and screen 12 is still posted.
                escrowData = response.data?.data
                escrowData?.userName = userName
                screenState.postValue(12)
            }
            is Result.Failure -> {
                // The failure posts both message 121 and an Intent, unlike the other failure
                // handlers, which do one or the other.
                e(message = "GetEulaPolicesResponse = ${response.data}")
                messageCode.postValue(121)
                val intent = Intent("com.dratetia.auth.login.authentication.status")
                intent.putExtra("auth_account_status_type", AuthenticationType.POLICY_NOT_AVAILABLE.name)
                intent.putExtra("login_status_code", response.code)
                intent.putExtra("login_body_message", response.data)
                intent.putExtra("login_header_message", response.message)
                intent.putExtra("auth_login_username", userName)
                resultIntent.postValue(intent)
            }
        }
    }

    /**
     * Returns to screen 1 and reports POLICY_DECLINED with status 1001; escrowData is left as it
     * was.
     */
    fun declinedEulaPolicy() {
        /*switch screen here*/
        screenState.postValue(1)

        val intent = Intent("com.dratetia.auth.login.authentication.status")
        intent.putExtra("auth_account_status_type", AuthenticationType.POLICY_DECLINED.name)
        intent.putExtra("auth_api_status_code", 1001)
        intent.putExtra("auth_api_error_message", "Eula policy declined")
        resultIntent.postValue(intent)
    }

    fun signInHelp() {
        screenState.postValue(3)
    }

    fun clickCreateAccount() {
        screenState.postValue(2)
    }

    /**
     * Uses postValue, so callers on any thread can set the screen.
     */
    fun setScreenState(screenState: Int) {
        this.screenState.postValue(screenState)
    }

    fun setMessageCode(messageCode: Int) {
        this.messageCode.postValue(messageCode)
    }

    /**
     * Handles the action-bar close: on screen 2 with message 116 showing it posts 117 and stays;
     * otherwise it goes back to screen 1 and clears the message to -1.
     */
    fun actionBarCloseEvents() {
        // Reads .value, which reflects only values already delivered on the main thread; a
        // postValue still pending is not seen here.
        if (screenState.value == 2) {
            if (messageCode.value == 116) {
                messageCode.postValue(117)
                return
            }
        }
        setScreenState(1)
        messageCode.postValue(-1)
    }

    /**
     * Fetches an escrow token, then creates the account with it; if no token comes back the
     * request stops, and getEscrowToken has already posted a code on failure.
     */
    fun createAccount(createAccount: CreateAccount) {
        if (!isOnline(app)) {
            messageCode.postValue(109)
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            val clientId = getAPIClientId()
            val serviceBuilder = ServiceBuilder.getInstance(getApplication())
            val api = serviceBuilder.createService(CreateAccountAPI::class.java)
            val responseEscrow: Result<CreateEscrowResponse> = api.fetchEscrowToken(clientId)
            val escrowToken = getEscrowToken(responseEscrow)
            // A Success with no createAccountEscrow field also yields null, and then nothing is
            // posted at all.
            escrowToken?.let {
                val response: Result<CreateAccountResponse> =
                    api.createAccount(it, createAccount)
                updateAccountCreated(response, createAccount)
            }
        }
    }

    /**
     * On success it posts 106 and logs the new account in with the password it was created with;
     * on failure a 409 posts 114 and any other code posts 111.
     */
    private fun updateAccountCreated(
        response: Result<CreateAccountResponse>,
        newAccount: CreateAccount
    ) {
        when (response) {
            is Result.Success -> {
                messageCode.postValue(106)
                val countryId = newAccount.countryName
                // Case-sensitive exact match on the country name: "Canada" gives true and sends
                // the later login to screen 11, while "canada" or "CA" gives false and the login
                // posts its result Intent.
                val isMobileLogin = countryId.equals("United States") ||
                        countryId.equals("Canada")
                // Runs from the IO coroutine; signIn does its own connectivity check and starts
                // another coroutine, so a 106 message comes before the login outcome.
                signIn(newAccount.userName, newAccount.password, isMobileLogin)
            }
            is Result.Failure -> {
                messageCode.postValue(
                    if (response.code == 409) {
                        114
                    } else {
                        111
                    }
                )
            }
        }
    }

    /**
     * Shared by the three account-creation calls; returns the token or null, and posts a message
     * only for a Failure.
     */
    private fun getEscrowToken(response: Result<CreateEscrowResponse>): String? {
        var token: String? = null
        when (response) {
            is Result.Success -> {
                token = response.data?.data?.createAccountEscrow
            }

            is Result.Failure -> {
                // A connection error posts 109; any other failure posts 113.
                if (response.data?.contains("Connection Error") == true) {
                    messageCode.postValue(109)
                } else {
                    messageCode.postValue(113)
                }
            }
        }
        return token
    }

    /**
     * The format check comes before the connectivity check, so a malformed address posts 101 even
     * while offline.
     */
    fun checkEmailAvailability(email: String) {
        if (!isValidEmail(email)) {
            messageCode.postValue(101)
            return
        }

        if (!isOnline(app)) {
            messageCode.postValue(109)
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            val clientId = getAPIClientId()
            val serviceBuilder = ServiceBuilder.getInstance(getApplication())
            val api = serviceBuilder.createService(CreateAccountAPI::class.java)
            val responseEscrow: Result<CreateEscrowResponse> = api.fetchEscrowToken(clientId)
            val escrowToken = getEscrowToken(responseEscrow)
            escrowToken?.let {
                val response: Result<EmailUserNameAvailableResponse> =
                    api.checkEmailAvailability(it, email)
                updateEmailAvailabilityResponse(response)
            }
        }
    }

    private fun updateEmailAvailabilityResponse(response: Result<EmailUserNameAvailableResponse>) {
        when (response) {
            is Result.Success -> {
                // If the body has no data, nothing is posted; an existing address posts 112 and a
                // free one posts 100.
                response.data?.data?.let {
                    if (it.exists) {
                        messageCode.postValue(112)
                    } else {
                        messageCode.postValue(100)
                    }
                }
            }
            is Result.Failure -> {
                messageCode.postValue(102)
            }
        }
    }

    /**
     * Unlike the email check, the name gets no local validation before the escrow token request.
     */
    fun checkUserNameAvailability(userName: String) {
        if (!isOnline(app)) {
            messageCode.postValue(109)
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            val clientId = getAPIClientId()
            val serviceBuilder = ServiceBuilder.getInstance(getApplication())
            val api = serviceBuilder.createService(CreateAccountAPI::class.java)
            val responseEscrow: Result<CreateEscrowResponse> = api.fetchEscrowToken(clientId)
            val escrowToken = getEscrowToken(responseEscrow)
            escrowToken?.let {
                // Built the same way as getAPIClientId and sent with the name and the escrow
                // token.
                val params = "client_id:${AuthenticationHelper.getClientId()}"
                val response: Result<EmailUserNameAvailableResponse> =
                    api.checkUserNameAvailability(it, userName, params)
                updateUsernameAvailabilityResponse(response)
            }
        }
    }

    private fun isValidEmail(email: String): Boolean {
        return (email.isNotEmpty()) && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * An existing name posts 114, the same code as a 409 on account creation, and a free name
     * posts 115.
     */
    private fun updateUsernameAvailabilityResponse(response: Result<EmailUserNameAvailableResponse>) {
        when (response) {
            is Result.Success -> {
                response.data?.data?.let {
                    if (it.exists) {
                        messageCode.postValue(114)
                    } else {
                        messageCode.postValue(115)
                    }
                }
            }
            is Result.Failure -> {
                // A failed lookup is only logged; no message code is posted, so the screen gets no
                // update.
                e("UserNameAvailabilityResponse", "Error : ${response.data}")
            }
        }
    }

    /**
     * Same order as the email-availability check: local format first, then connectivity, then the
     * request with the client id or "".
     */
    fun sendEmailForPasswordReset(email: String) {
        if (!isValidEmail(email)) {
            messageCode.postValue(101)
            return
        }

        if (!isOnline(app)) {
            messageCode.postValue(109)
            return
        }

        viewModelScope.launch(Dispatchers.IO) {
            val serviceBuilder = ServiceBuilder.getInstance(getApplication())
            val api = serviceBuilder.createService(SignInHelpAPI::class.java)
            val response: Result<PasswordResetResponse> = api.sendEmailForPasswordReset(
                email,
                AuthenticationHelper.getClientId() ?: ""
            )
            updateEmailResetPassword(response)
        }
    }

    private fun updateEmailResetPassword(response: Result<PasswordResetResponse>) {
        when (response) {
            is Result.Success -> {
                messageCode.postValue(110)
                d("SignInHelpFragment", "SendEmailForPasswordReset API Response: $response")
            }
            is Result.Failure -> {
                // A 404 posts 102; every other failure posts 101, the same code used for an
                // invalid email address.
                if (response.code == 404) {
                    messageCode.postValue(102)
                } else {
                    messageCode.postValue(101)
                }
                e("SignInHelpFragment", "SendEmailForPasswordReset API Response: $response")
            }
        }
    }

    /**
     * Used for both the first send and the resend link; isResendClick only changes what the
     * success handler posts.
     */
    fun sendResetPasswordOTP(countryCode: String, mobileNumber: String, isResendClick: Boolean = false) {
        if (!isOnline(app)) {
            messageCode.postValue(109)
            return
        }
        // Both values are stored before the request and kept even if the send fails;
        // verifyResetOTP later sends phoneNumber without the country code.
        this.countryCode = countryCode
        this.phoneNumber = mobileNumber
        // The number sent is the country code followed directly by whatever getPhoneNumberDigit
        // returns for the entered number.
        val countryCodeNumber = countryCode + getPhoneNumberDigit(mobileNumber)
        viewModelScope.launch(Dispatchers.IO) {
            val serviceBuilder = ServiceBuilder.getInstance(getApplication())
            val api = serviceBuilder.createService(SignInHelpAPI::class.java)
            val response: Result<SendVerificationCodeResponse> =
                api.sendMobileVerificationCode(countryCodeNumber)
            onSendResetPasswordOTPResponse(response, isResendClick)
        }
    }

    private fun onSendResetPasswordOTPResponse(
        response: Result<SendVerificationCodeResponse>,
        isResendClick: Boolean
    ) {
        when (response) {
            is Result.Success -> {
                // Clears the create-account flag so that verifyMobileCode sends the next code to
                // the reset-password check.
                isCreateAccount = false
                ownerId = response.data?.data?.ownerId ?: ""
                // A resend posts only 127 and keeps the current screen; a first send posts 123 and
                // opens screen 4 for code entry.
                if (isResendClick) {
                    messageCode.postValue(127)
                } else {
                    messageCode.postValue(123)
                    screenState.postValue(4)
                }
                d("SignInHelpFragment", "SendMobileVerificationCode API response:$response")
            }
            is Result.Failure -> {
                messageCode.postValue(103)
                e("SignInHelpFragment", "SendMobileVerificationCode API response:$response")
            }
        }
    }

    /**
     * Routes the code by the path of the last successful send, reset password or new account,
     * after the connectivity check.
     */
    fun verifyMobileCode(verificationCode: String) {
        if (!isOnline(app)) {
            messageCode.postValue(109)
            return
        }
        if (isCreateAccount) {
            verifyCreateAccountOTP(verificationCode)
        } else {
            verifyResetOTP(verificationCode)
        }
    }

    private fun verifyResetOTP(verificationCode: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val serviceBuilder = ServiceBuilder.getInstance(getApplication())
            val api = serviceBuilder.createService(SignInHelpAPI::class.java)
            // Copies the lateinit fields at the start of the coroutine; both must have been set by
            // an earlier successful send or reading them throws.
            val phoneNumber = phoneNumber
            val ownerId = ownerId
            val clientID = AuthenticationHelper.getClientId() ?: ""
            val response: Result<AccountList> =
                api.verifyMobileCode(phoneNumber, verificationCode, clientID, ownerId)
            updateVerificationCode(response)
        }
    }

    /**
     * Chooses the next screen by how many accounts match the verified number.
     */
    private fun updateVerificationCode(response: Result<AccountList>) {
        when (response) {
            is Result.Success -> {
                response.data?.data?.resetPwLinksData?.accountInfos?.let {
                    // One account goes straight to screen 5 with accountInfo set; any other count,
                    // including an empty list, keeps the whole link data for getAccountList and
                    // goes to screen 10.
                    if (it.size == 1) {
                        accountInfo = it[0]
                        screenState.postValue(5)
                    } else {
                        // If the response has no account list, neither branch runs and nothing is
                        // posted on success.
                        resetPasswordInfo = response.data?.data?.resetPwLinksData!!
                        screenState.postValue(10)
                    }
                }
                d(message = "VerifyMobileCode Response: $response")
            }
            is Result.Failure -> {
                e(message = "Verification code response = ${response.data}")
                messageCode.postValue(108)
            }
        }
    }

    /**
     * Requires both fields to be non-empty and otherwise returns without posting anything; whether
     * the two match is not checked here.
     */
    fun createNewPassword(newPassword: String, confirmPassword: String) {
        if (!isOnline(app)) {
            messageCode.postValue(109)
            return
        }
        // Reading accountInfo assumes it was set by the single-account branch or by a caller
        // choosing from the account list.
        if (newPassword.isNotEmpty() && confirmPassword.isNotEmpty()) {
            viewModelScope.launch(Dispatchers.IO) {
                val resetTokenUrl = accountInfo.resetUrl
                // The token is the part of resetUrl after "reset-pw/" and before any "?"; for a
                // url ending in reset-pw/abc123?lang=en this gives abc123.
                val resetToken = resetTokenUrl.split("reset-pw/")[1].split("?")
                val serviceBuilder = ServiceBuilder.getInstance(getApplication())
                val api = serviceBuilder.createService(SignInHelpAPI::class.java)
                val response: Result<PasswordResetResponse> = api.createNewPassword(
                    resetToken[0], newPassword,
                    confirmPassword, accountInfo.userName,
                    AuthenticationHelper.getClientId() ?: ""
                )
                updateCreatePasswordResponse(response)
            }
        }
    }

    private fun updateCreatePasswordResponse(response: Result<PasswordResetResponse>) {
        when (response) {
            is Result.Success -> {
                d(message = "CreatePassword Response = $response")
                messageCode.postValue(118)
            }
            is Result.Failure -> {
                e(message = "CreatePassword Response = ${response.data}")
                messageCode.postValue(119)
            }
        }
    }

    /**
     * Stores only phoneNumber before the request; countryCode is passed through to the request
     * without being stored.
     */
    fun sendCreateAccountOTP(phoneNumber: String, countryCode: String, isResendClick: Boolean = false) {
        if (!isOnline(app)) {
            messageCode.postValue(109)
            return
        }
        this.phoneNumber = phoneNumber
        viewModelScope.launch(Dispatchers.IO) {
            val authToken = AuthenticationHelper.getAuthToken()
            // Without an auth token it posts 103, the same code as a failed send, and makes no
            // request.
            if (authToken.isNullOrEmpty()) {
                messageCode.postValue(103)
                return@launch
            }
            val serviceBuilder = ServiceBuilder.getInstance(getApplication())
            val api = serviceBuilder.createService(CreateAccountAPI::class.java)
            val response: Result<SendCreateAccountOTPResponse> = api.sendOTPForCreateAccount(
                AuthenticationHelper.getAuthToken() ?: "",
                "client_id:${AuthenticationHelper.getClientId()}",
                phoneNumber,
                countryCode,
                "en_US"
            )
            onSendCreateAccountOTPResponse(response, isResendClick)
        }
    }

    /**
     * Sets the create-account flag so that verifyMobileCode routes the next code to
     * verifyCreateAccountOTP.
     */
    private fun onSendCreateAccountOTPResponse(response: Result<SendCreateAccountOTPResponse>, isResendClick: Boolean) {
        when (response) {
            is Result.Success -> {
                // A first send only moves to screen 4 and, unlike the reset-password send, posts
                // no 123 message.
                isCreateAccount = true
                ownerId = response.data?.data?.ownerId ?: ""
                // Like the reset-password send, a resend only posts 127 and keeps the screen.
                if (isResendClick) messageCode.postValue(127) else screenState.postValue(4)
            }
            is Result.Failure -> {
                e(message = "SendCreateAccountOTPResponse = ${response.data}")
                messageCode.postValue(103)
            }
        }
    }

    /**
     * Needs the same auth token as the send; without one it posts 103 and makes no request.
     */
    private fun verifyCreateAccountOTP(verificationCode: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val authToken = AuthenticationHelper.getAuthToken()
            if (authToken.isNullOrEmpty()) {
                messageCode.postValue(103)
                return@launch
            }
            val serviceBuilder = ServiceBuilder.getInstance(getApplication())
            val api = serviceBuilder.createService(CreateAccountAPI::class.java)
            val response: Result<AccountList> = api.verifyOTPForCreateAccount(
                authToken, "client_id:${AuthenticationHelper.getClientId()}",
                verificationCode
            )
            onVerifyCreateAccountOTPResponse(response)
        }
    }

    /**
     * Success posts 124; failure posts 108, the same code a failed reset-password verification
     * uses.
     */
    private fun onVerifyCreateAccountOTPResponse(response: Result<AccountList>) {
        when (response) {
            is Result.Success -> {
                d(message = "VerifyCreateAccountOTP Response= ${response.data}")
                messageCode.postValue(124)
            }
            is Result.Failure -> {
                e(message = "VerifyCreateAccountOTP Response = ${response.data}")
                messageCode.postValue(108)
            }
        }
    }

    /**
     * Produces "client_id:" followed by the id; a null id turns into the text "null", since string
     * templates print null that way.
     */
    private fun getAPIClientId(): String {
        return "client_id:${AuthenticationHelper.getClientId()}"
    }

    /**
     * Parses the policy JSON stored in escrowData.value, so it belongs after the policy lookup has
     * succeeded and screen 12 is showing.
     */
    fun getPolicyInfo(): List<PolicyId>? {
        val gson = Gson()
        val policyResponse =
            gson.fromJson<PolicyInfo>(escrowData?.value, PolicyInfo::class.java)
        return policyResponse.policyId
    }

    /**
     * Sends the stored escrow ticket, or "" if there is none, together with the client id to
     * record consent.
     */
    fun acceptEulaPolicies() {
        if (!isOnline(app)) {
            messageCode.postValue(109)
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            e(message = "AcceptEulaPolicy escrowData ticket present = ${escrowData?.ticket != null}")
            val serviceBuilder = ServiceBuilder.getInstance(getApplication())
            val api = serviceBuilder.createService(LoginAPI::class.java)
            val token = escrowData?.ticket ?: ""
            val clientId = AuthenticationHelper.getClientId() ?: ""
            val response: Result<LoginResponse> = api.acceptConsent(token, clientId)
            handleAcceptEulaPolicyResponse(response)
        }
    }

    /**
     * On success it finishes the login held back by the 403, using the userName kept in
     * escrowData; on failure it posts 120 and stays on the policy screen.
     */
    private fun handleAcceptEulaPolicyResponse(response: Result<LoginResponse>) {
        when (response) {
            is Result.Success -> {
                e(message = "AcceptEulaPolicyResponse = ${response.data}")
                messageCode.postValue(-1)
                val data = response.data?.data
                // Joins with "|" and adds no trailing "|", so values a=1 and b=2 give "[a=1|b=2]",
                // unlike signIn's "[a=1,b=2]|".
                val cookies = response.header?.values("Set-Cookie")?.joinToString(
                    separator = "|",
                    prefix = "[",
                    postfix = "]"
                ) ?: ""
                data?.cookie = cookies
                AuthenticationHelper.removeConcernRequired(403, 401)
                // Falls back to "" if escrowData or its userName is missing.
                val userName: String = escrowData?.userName ?: ""
                val intent = AuthenticationHelper.updateSuccessAccount(userName, data, false)
                // Overrides the status type on the success Intent with POLICY_ACCEPTED; if
                // updateSuccessAccount returns null, null is posted to resultIntent.
                intent?.putExtra("auth_account_status_type", AuthenticationType.POLICY_ACCEPTED.name)
                resultIntent.postValue(intent)
            }
            is Result.Failure -> {
                e(message = "AcceptEulaPolicyResponse = ${response.data}")
                messageCode.postValue(120)
            }
        }
    }
}
