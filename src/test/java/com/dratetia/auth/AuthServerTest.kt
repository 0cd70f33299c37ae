/*
 * Robolectric tests that drive AuthenticationActivity against a StubServer, started in setUp and
 * stopped in tearDown. They check the status the activity returns, the accounts stored in
 * AccountManager, and the tokens. Steps that await a server answer use waitFor with a condition,
 * while steps that follow only a local click use idle. The authenticator tests bind AuthService as
 * AccountManager would. They call addAccount and getAuthToken on its interface and collect each
 * result Bundle in a list that the test reads in order. The server can also return the codes it
 * texted and can require consent for a user.
 */
package com.dratetia.auth

import android.Manifest
import android.accounts.AccountManager
import android.accounts.IAccountAuthenticator
import android.accounts.IAccountAuthenticatorResponse
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.auth.core.AuthService
import com.dratetia.auth.core.Logout
import com.dratetia.auth.createaccount.view.AddMobileNoFragment
import com.dratetia.auth.createaccount.view.CreateAccountFragment
import com.dratetia.auth.login.view.EulaPolicyFragment
import com.dratetia.auth.login.view.LoginFragment
import com.dratetia.auth.signinhelp.view.PasswordResetFragment
import com.dratetia.auth.signinhelp.view.SignInHelpFragment
import com.dratetia.auth.signinhelp.view.UserAccountsFragment
import com.dratetia.auth.signinhelp.view.VerificationCodeFragment
import com.dratetia.etext.R
import com.google.android.material.textfield.TextInputLayout
import com.melvivik.writer.base.App
import com.melvivik.writer.base.view.activity.ActivityPreLogin
import com.melvivik.writer.base.view.activity.ActivitySplash
import com.melvivik.writer.stub.server.StubServer
import kotlinx.coroutines.runBlocking
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.xmlpull.v1.XmlPullParser

/** Each job of the sign-in library through AuthenticationActivity, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class AuthServerTest {

    /**
     * Started in setUp and stopped in tearDown, around every test.
     */
    private lateinit var stub: StubServer
    private val app = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use asks AccountManager for the application's instance.
     */
    private val accountManager get() = AccountManager.get(app)

    @Before
    fun setUp() {
        stub = startStub()
    }

    @After
    fun tearDown() = stub.stop()

    /**
     * The successful sign-ins below use the default password, while "Wrong#2024" is rejected.
     */
    private fun signIn(a: Activity, user: String, password: String = "Writer#2024") {
        a.v<EditText>(R.id.et_username).setText(user)
        a.v<EditText>(R.id.et_password).setText(password)
        a.v<View>(R.id.sign_in_enable).performClick()
    }

    /**
     * Reads the account status the activity put in its result intent. It is null when no result
     * was set.
     */
    private fun status(a: Activity) = shadowOf(a).resultIntent?.getStringExtra(AuthenticationHelper.KEY_ACCOUNT_STATUS_TYPE)

    /**
     * Names of the accounts AuthenticationHelper finds stored.
     */
    private fun accounts() = AuthenticationHelper.getAccounts().map { it.name }

    private fun field(a: Activity, id: Int, text: String) = a.v<EditText>(id).apply { requestFocus(); setText(text) }

    private fun error(a: Activity, id: Int) = a.v<TextInputLayout>(id).error?.toString()

    /**
     * Finds a dialog by tag. If no fragment has that tag, the cast of null to DialogFragment
     * throws.
     */
    private fun dialog(a: Activity, tag: String) =
        (a as AuthenticationActivity).supportFragmentManager.findFragmentByTag(tag) as DialogFragment

    /**
     * Clicks the first clickable span, such as the link in the locked-account message.
     */
    private fun clickLink(text: TextView) =
        (text.text as Spanned).getSpans(0, text.length(), ClickableSpan::class.java)[0].onClick(text)

    /**
     * Terms and then privacy load from the server's URL in that order. The page-finished callback
     * is fired before each Agree, and the activity finishes after the second one.
     */
    private fun agreeToEveryPolicy(a: Activity) {
        waitFor { a.screen() is EulaPolicyFragment }
        val web = a.v<WebView>(R.id.webView)
        for (policy in listOf("terms", "privacy")) {
            assertEquals("${stub.url()}/v1/piapi/policies/$policy", shadowOf(web).lastLoadedUrl)
            shadowOf(web).webViewClient.onPageFinished(web, shadowOf(web).lastLoadedUrl)
            a.v<View>(R.id.btnAgree).performClick()
        }
        waitFor { a.isFinishing }
    }

    @Test
    fun signInStoresTheAccountAndFinishes() {
        val a = openAuth()
        signIn(a, "student")
        waitFor { a.isFinishing }
        // A plain sign-in returns LOGIN_SUCCESS, stores the account under its username and leaves
        // a token available.
        assertEquals(AuthenticationType.LOGIN_SUCCESS.name, status(a))
        assertEquals(listOf("student"), accounts())
        assertTrue(AuthenticationHelper.isAuthTokenAvailable())
    }

    @Test
    fun wrongPasswordAndLockedAccountShowTheirMessages() {
        val a = openAuth()
        val message = a.v<TextView>(R.id.tv_sign_in_error_msg)
        // A wrong password and a locked account show different texts in the same view. The locked
        // text links to sign-in help, and neither case stores an account.
        signIn(a, "student", "Wrong#2024")
        waitFor { message.isShown }
        assertEquals("The username or password is not correct.", message.text.toString())
        signIn(a, "lockeduser")
        waitFor { message.text.startsWith("Your account is locked") }
        clickLink(message)
        idle()
        assertTrue(a.screen() is SignInHelpFragment)
        assertEquals(listOf<String>(), accounts())
    }

    @Test
    fun firstSignInAsksToAgreeToEachPolicy() {
        // The pre-login activity is created first so that App.handBack can act on it once consent
        // is given.
        val preLogin = Robolectric.buildActivity(ActivityPreLogin::class.java).setup().get()
        val a = openAuth()
        // "newstudent" has not agreed yet, so sign-in goes through both policies and ends with
        // POLICY_ACCEPTED.
        signIn(a, "newstudent")
        agreeToEveryPolicy(a)
        assertEquals(AuthenticationType.POLICY_ACCEPTED.name, status(a))
        assertEquals(listOf("newstudent"), accounts())
        // handBack starts the splash screen from the pre-login activity and finishes it.
        App.handBack(preLogin, a)
        assertEquals(ActivitySplash::class.java.name, shadowOf(preLogin).nextStartedActivity?.component?.className)
        assertTrue(preLogin.isFinishing)
    }

    @Test
    fun decliningThePoliciesReturnsToSignIn() {
        val a = openAuth()
        signIn(a, "newstudent")
        waitFor { a.screen() is EulaPolicyFragment }
        // Declining needs a second confirmation in the decline_eula_policy dialog. After it, the
        // login screen is back and no account is stored.
        a.v<View>(R.id.btnDecline).performClick()
        idle()
        dialog(a, "decline_eula_policy").requireView().findViewById<View>(R.id.btn_decline).performClick()
        idle()
        assertTrue(a.screen() is LoginFragment)
        assertEquals(listOf<String>(), accounts())
    }

    /**
     * Fills every create-account field with valid values. The country is a spinner position, and
     * positions 1 and 3 lead to different flows below.
     */
    private fun fillNewAccount(a: Activity, email: String, user: String, country: Int) {
        a.v<View>(R.id.tv_create_account).performClick()
        idle()
        field(a, R.id.first_name, "Ada")
        field(a, R.id.last_name, "Byron")
        field(a, R.id.email_address, email)
        field(a, R.id.confirm_email_address, email)
        field(a, R.id.user_name, user)
        field(a, R.id.password, "Secret12")
        field(a, R.id.confirm_password, "Secret12")
        // Focus returns to the first name, which takes it off the confirm password field.
        a.v<View>(R.id.first_name).requestFocus()
        a.v<CheckBox>(R.id.agreeTermsCheck).isChecked = true
        a.v<Spinner>(R.id.country_spinner).setSelection(country)
        idle()
    }

    @Test
    fun newAccountOutsideNorthAmericaIsSignedIn() {
        val a = openAuth()
        // With country position 3, creation finishes the activity with LOGIN_SUCCESS and no phone
        // step.
        fillNewAccount(a, "ada@example.org", "ada", 3)
        // Create is pressed only after the progress indicator has gone.
        waitFor { a.v<View>(R.id.createAccountProgress).visibility == View.GONE }
        a.v<View>(R.id.create_account).performClick()
        waitFor { a.isFinishing }
        assertEquals(AuthenticationType.LOGIN_SUCCESS.name, status(a))
        assertEquals(listOf("ada"), accounts())
    }

    @Test
    fun newUsAccountAddsAVerifiedMobileNumber() {
        val a = openAuth()
        // Country position 1 leads to the mobile-number step.
        fillNewAccount(a, "ada@example.org", "ada", 1)
        waitFor { a.v<View>(R.id.createAccountProgress).visibility == View.GONE }
        a.v<View>(R.id.create_account).performClick()
        waitFor { a.screen() is AddMobileNoFragment }
        a.v<EditText>(R.id.phone_number).setText("5551239999")
        a.v<View>(R.id.send_verification_code).performClick()
        waitFor { a.screen() is VerificationCodeFragment }
        // The first texted code is kept so the test can show that a resend changes it.
        val code = stub.textedCode("+15551239999")
        // "000000" is rejected. The description's link then requests a new code, which differs
        // from the first one and is accepted.
        a.v<EditText>(R.id.verification_code_text).setText("000000")
        a.v<View>(R.id.verify_code).performClick()
        waitFor { error(a, R.id.verification_code_input_layout) == "The verification code is not correct." }
        clickLink(a.v(R.id.phone_number_desc))
        val layout = a.v<TextInputLayout>(R.id.verification_code_input_layout)
        waitFor { layout.helperText == "A new code has been sent." }
        assertNotEquals(code, stub.textedCode("+15551239999"))
        a.v<EditText>(R.id.verification_code_text).setText(stub.textedCode("+15551239999"))
        a.v<View>(R.id.verify_code).performClick()
        waitFor { a.v<View>(R.id.verification_success_view).isShown }
        // After the success view, Next finishes the activity with the account stored.
        a.v<View>(R.id.next).performClick()
        waitFor { a.isFinishing }
        assertEquals(listOf("ada"), accounts())
    }

    @Test
    fun takenUsernameAndEmailAreReported() {
        val a = openAuth()
        // "student" is an existing username, so the username layout reports it as taken.
        fillNewAccount(a, "ada@example.org", "student", 3)
        waitFor { error(a, R.id.username_layout) == "This username is taken." }
        a.v<CheckBox>(R.id.emailAsUsername).isChecked = true
        waitFor { a.v<View>(R.id.createAccountProgress).visibility == View.GONE }
        field(a, R.id.email_address, "student@example.edu")
        field(a, R.id.confirm_email_address, "student@example.edu")
        waitFor { a.supportFragmentManager.findFragmentByTag("duplicate_email") != null }
        dialog(a, "duplicate_email").requireView().findViewById<View>(R.id.forgotUsernameOrPassword).performClick()
        idle()
        assertTrue(a.screen() is SignInHelpFragment)
    }

    @Test
    fun signInHelpByEmail() {
        val a = openAuth()
        a.v<View>(R.id.tv_sign_in_help).performClick()
        idle()
        // An unknown address shows the create-account link. A known address shows the reset
        // message that names it.
        a.v<EditText>(R.id.email_address).setText("nobody@example.edu")
        a.v<View>(R.id.submit_email_phone_number).performClick()
        waitFor { a.v<View>(R.id.createAccLinkText).isShown }
        a.v<EditText>(R.id.email_address).setText("student@example.edu")
        a.v<View>(R.id.submit_email_phone_number).performClick()
        waitFor { a.v<View>(R.id.auth_reset_success).isShown }
        assertTrue(a.v<TextView>(R.id.resetMessage).text.contains("student@example.edu"))
    }

    @Test
    fun signInHelpByTextMessageResetsThePassword() {
        val a = openAuth()
        a.v<View>(R.id.tv_sign_in_help).performClick()
        idle()
        a.v<View>(R.id.option_text_msg).performClick()
        // The code texted to +15551230002 verifies the number and leads to the list of accounts
        // tied to it.
        a.v<EditText>(R.id.phone_number).setText("5551230002")
        a.v<View>(R.id.submit_email_phone_number).performClick()
        waitFor { a.screen() is VerificationCodeFragment }
        a.v<EditText>(R.id.verification_code_text).setText(stub.textedCode("+15551230002"))
        a.v<View>(R.id.verify_code).performClick()
        waitFor { a.screen() is UserAccountsFragment }
        val list = a.v<RecyclerView>(R.id.rlvAccount)
        // RecyclerView creates its rows only on layout, so it is measured and laid out before any
        // view holder is looked up.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        // Two accounts are listed. The "newstudent" row has never been used, so it reads "Never".
        assertEquals(2, list.adapter!!.itemCount)
        val row = (0 until 2).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
            .single { it.findViewById<TextView>(R.id.account_name).text == "newstudent" }
        assertEquals("Last accessed: Never", row.findViewById<TextView>(R.id.last_accessed_date).text.toString())
        // Reset on that row opens the password form. After the change, signing in with "Fresh2025"
        // reaches the policies, because "newstudent" has still not agreed.
        row.findViewById<View>(R.id.reset_account_password).performClick()
        idle()
        assertTrue(a.screen() is PasswordResetFragment)
        a.v<EditText>(R.id.password_text).setText("Fresh2025")
        a.v<EditText>(R.id.confirm_password_text).setText("Fresh2025")
        a.v<View>(R.id.change_password).performClick()
        waitFor { a.v<View>(R.id.lytSuccessfull).isShown }
        a.v<View>(R.id.btnSignIn).performClick()
        idle()
        signIn(a, "newstudent", "Fresh2025")
        waitFor { a.screen() is EulaPolicyFragment }
    }

    /** The authenticator as AccountManager reaches it: bound through AuthService's binder. */
    private fun authenticator(results: MutableList<Bundle>): IAccountAuthenticator {
        // AccountManager access is granted before the service is bound.
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER)
        // The binder comes from AuthService's onBind with the authenticator action, the way the
        // system requests it.
        val binder = Robolectric.setupService(AuthService::class.java).onBind(Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT))
        return IAccountAuthenticator.Stub.asInterface(binder).also {
            // addAccount is called at once, so the first bundle in the list holds the intent that
            // opens the sign-in screen. onError fails the test through error().
            it.addAccount(object : IAccountAuthenticatorResponse.Stub() {
                override fun onResult(value: Bundle) { results += value }
                override fun onRequestContinued() {}
                override fun onError(errorCode: Int, errorMessage: String?) = error("$errorCode $errorMessage")
            }, ACCOUNT_TYPE, TOKEN_TYPE, null, Bundle())
        }
    }

    /**
     * Requests a token for the current account, with the answer arriving through onResult. If no
     * bundle is added before getAuthToken returns, last() gives an older bundle, or throws if the
     * list is empty.
     */
    private fun refresh(auth: IAccountAuthenticator, results: MutableList<Bundle>): Bundle {
        val response = object : IAccountAuthenticatorResponse.Stub() {
            override fun onResult(value: Bundle) { results += value }
            override fun onRequestContinued() {}
            override fun onError(errorCode: Int, errorMessage: String?) = error("$errorCode $errorMessage")
        }
        auth.getAuthToken(response, AuthenticationHelper.getCurrentAccount(), TOKEN_TYPE, Bundle())
        return results.last()
    }

    @Test
    fun authenticatorAddsAccountsThroughTheSignInScreenAndRefreshesTokens() {
        // single() requires exactly one service for the authenticator action. Its metadata XML
        // must declare ACCOUNT_TYPE.
        val service = app.packageManager.queryIntentServices(
            Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT), PackageManager.GET_META_DATA).single().serviceInfo
        assertEquals(AuthService::class.java.name, service.name)
        val xml = service.loadXmlMetaData(app.packageManager, AccountManager.AUTHENTICATOR_META_DATA_NAME)
        // Skips ahead to the first start tag, which is the root element of the authenticator XML.
        while (xml.next() != XmlPullParser.START_TAG) continue
        assertEquals(ACCOUNT_TYPE, xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType"))

        val results = mutableListOf<Bundle>()
        val auth = authenticator(results)
        // The first result carries the sign-in intent, and the activity is opened from it.
        val a = openAuth(results.removeAt(0).getParcelable(AccountManager.KEY_INTENT)!!)
        signIn(a, "student")
        waitFor { a.isFinishing }
        // Finishing sign-in delivers a second bundle, which holds the account name.
        assertEquals("student", results.removeAt(0).getString(AccountManager.KEY_ACCOUNT_NAME))

        val account = AuthenticationHelper.getCurrentAccount()!!
        // The token from before the refresh is kept to show that the refresh stores a different
        // one.
        val before = accountManager.peekAuthToken(account, TOKEN_TYPE)
        val refreshed = refresh(auth, results)
        assertEquals(AuthenticationType.REFRESH_TOKEN_SUCCESS.name, refreshed.getString(AuthenticationHelper.KEY_ACCOUNT_STATUS_TYPE))
        assertNotEquals(before, refreshed.getString(AccountManager.KEY_AUTHTOKEN))
        assertEquals(refreshed.getString(AccountManager.KEY_AUTHTOKEN), accountManager.peekAuthToken(account, TOKEN_TYPE))
    }

    @Test
    fun refreshRefusedForConsentOpensThePolicies() {
        val results = mutableListOf<Bundle>()
        val auth = authenticator(results)
        val a = openAuth(results.removeAt(0).getParcelable(AccountManager.KEY_INTENT)!!)
        signIn(a, "student")
        waitFor { a.isFinishing }
        // Once the server requires consent, the refresh answers 403 and the account is removed.
        // The bundle's intent, for ACCOUNT_TYPE, opens sign-in, and agreeing to both policies
        // stores the account again.
        stub.requireConsent("student")
        val refused = refresh(auth, results)
        assertEquals(403, refused.getInt(AuthenticationHelper.KEY_API_STATUS_CODE))
        assertEquals(listOf<String>(), accounts())
        val intent = refused.getParcelable<Intent>(AccountManager.KEY_INTENT)!!
        assertEquals(ACCOUNT_TYPE, intent.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE))
        val consent = openAuth(intent)
        agreeToEveryPolicy(consent)
        assertEquals(listOf("student"), accounts())
    }

    @Test
    fun signOutEndsTheServerSessionAndRemovesTheAccount() {
        val a = openAuth()
        signIn(a, "student")
        waitFor { a.isFinishing }
        // The refresh token under "key.refreshToken" is read before sign-out removes the account.
        // Sign-out returns 200, and a later logout with the same token returns 401.
        val refreshToken = accountManager.getUserData(AuthenticationHelper.getCurrentAccount()!!, "key.refreshToken")
        assertEquals(200, offMain { AuthenticationHelper.signOutUser(app, null) })
        idle()
        assertEquals(listOf<String>(), accounts())
        assertEquals(401, offMain { Logout(app).logout(refreshToken) })
    }

    @Test
    fun anAccountKeptWithoutItsTokensCountsAsExpiredAndConsentCanBeCleared() {
        val a = openAuth()
        signIn(a, "student")
        waitFor { a.isFinishing }
        assertFalse(AuthenticationHelper.isAccessTokenExpired())
        // Passing false keeps the account stored, yet afterwards the access token counts as
        // expired.
        AuthenticationHelper.invalidateAccount(app, AuthenticationHelper.getCurrentAccount(), null, false)
        assertTrue(AuthenticationHelper.isAccessTokenExpired())

        // The consent flag for CODE_POLICY_AVAILABLE reads back whichever value was set last.
        AuthenticationHelper.setIsConsentRequired(AuthenticationHelper.CODE_POLICY_AVAILABLE, true)
        assertTrue(AuthenticationHelper.isConsentRequired(AuthenticationHelper.CODE_POLICY_AVAILABLE))
        AuthenticationHelper.setIsConsentRequired(AuthenticationHelper.CODE_POLICY_AVAILABLE, false)
        assertFalse(AuthenticationHelper.isConsentRequired(AuthenticationHelper.CODE_POLICY_AVAILABLE))
    }

    /** Runs [call] off the main thread, as the app does, while the main looper takes Retrofit's answer. */
    private fun <T> offMain(call: suspend () -> T): T {
        var result: Result<T>? = null
        // runCatching also records a thrown exception, so getOrThrow rethrows a failure of the
        // call on the test thread rather than losing it in the worker.
        thread { result = runCatching { runBlocking { call() } } }
        waitFor { result != null }
        return result!!.getOrThrow()
    }
}
