/*
 * Robolectric tests of the sign-in, create-account, sign-in help and password-reset forms. They
 * check field errors, input types, visibility and which buttons are enabled. Each test opens the
 * screen after initAuth in offline mode. Only the sign-in help test switches to online mode.
 * idle() follows the clicks and selections whose effect the next assertions read. The environment
 * test changes the process-wide writer.server property and Environment's current environment, so
 * it clears the property again when it is done.
 */
package com.dratetia.auth

import android.text.InputType
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.dratetia.auth.createaccount.model.AccountInfos
import com.dratetia.auth.createaccount.view.CreateAccountFragment
import com.dratetia.auth.environment.Environment
import com.dratetia.auth.environment.EnvironmentType
import com.dratetia.auth.login.viewmodel.LoginViewModel
import com.dratetia.auth.signinhelp.view.PasswordResetFragment
import com.dratetia.etext.R
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The sign-in screens' own checks, before anything is sent. */
@RunWith(RobolectricTestRunner::class)
class AuthFormsTest {

    /**
     * Every test starts offline. The sign-in help test calls initAuth again with online = true
     * before opening the screen.
     */
    @Before
    fun setUp() = initAuth(online = false)

    @Test
    fun signInWithAnEmptyFieldShowsTheMessageAndSendsNothing() {
        val a = openAuth()
        // Only the username is filled, so the password is still empty when the button is pressed.
        a.v<EditText>(R.id.et_username).setText("anna")
        a.v<View>(R.id.sign_in_enable).performClick()
        idle()
        assertEquals(View.VISIBLE, a.v<View>(R.id.tv_sign_in_error_msg).visibility)
        assertEquals("Enter your username and password.", a.v<TextView>(R.id.tv_sign_in_error_msg).text.toString())
        // The hidden progress bar shows that no sign-in request was started.
        assertEquals(View.GONE, a.v<View>(R.id.progressBar).visibility)
    }

    @Test
    fun passwordToggleShowsAndMasksThePassword() {
        val a = openAuth()
        val password = a.v<EditText>(R.id.et_password)
        val toggle = a.v<ImageView>(R.id.password_visibility_toggle)
        // The password field takes focus first, and the toggle is expected to be visible at that
        // point.
        password.requestFocus()
        assertEquals(View.VISIBLE, toggle.visibility)
        toggle.performClick()
        // The first click adds the visible-password variation, and the description then offers to
        // hide. The second click restores the masked variation and "Show password".
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.inputType)
        assertEquals("Hide password", toggle.contentDescription)
        toggle.performClick()
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, password.inputType)
        assertEquals("Show password", toggle.contentDescription)
    }

    @Test
    fun eighthLogoTapOpensTheEnvironmentPicker() {
        val a = openAuth()
        val spinner = a.v<Spinner>(R.id.environment_selection_spinner)
        // Index 2 is put in place first. The checks below read it back as QA, the third entry of
        // the picker's list.
        Environment.switchEnvironment(a, 2)
        // Seven taps leave the picker hidden, and only the eighth shows it.
        repeat(7) { a.v<View>(R.id.img_logo).performClick() }
        assertEquals(View.GONE, spinner.visibility)
        a.v<View>(R.id.img_logo).performClick()
        assertEquals(View.VISIBLE, spinner.visibility)
        // Shown, the picker stays on the environment in use.
        idle()
        assertEquals(EnvironmentType.QA, Environment.getCurrentEnvironment())
        assertEquals(listOf("Production", "Staging", "QA", "Pre-Production"),
            (0 until spinner.count).map { spinner.getItemAtPosition(it) })
        // Position 1 is "Staging", so selecting it makes STG the current environment.
        spinner.setSelection(1)
        idle()
        assertEquals(EnvironmentType.STG, Environment.getCurrentEnvironment())
        // With the property cleared, the URL comes from the environment. With it set, only the
        // scheme and host are replaced, and the /v1/piapi-int/ path stays.
        System.clearProperty("writer.server")
        assertEquals("https://int.platform.example/v1/piapi-int/", Environment.getBaseUrl())
        System.setProperty("writer.server", "http://127.0.0.1:9")
        assertEquals("http://127.0.0.1:9/v1/piapi-int/", Environment.getBaseUrl())
        System.clearProperty("writer.server")
    }

    @Test
    fun createAccountChecksEachFieldBeforeEnablingTheButton() {
        val a = openAuth()
        a.v<View>(R.id.tv_create_account).performClick()
        idle()
        assertTrue(a.screen() is CreateAccountFragment)
        // Each field is focused before its text is set. The first-name error is asserted only
        // after focus has moved on to the last name.
        fun field(id: Int, text: String) = a.v<EditText>(id).apply { requestFocus(); setText(text) }
        fun error(id: Int) = a.v<TextInputLayout>(id).error?.toString()
        field(R.id.first_name, "")
        field(R.id.last_name, "Lee")
        assertEquals("Enter your first name.", error(R.id.first_name_layout))
        // "anna@" fails the format check, and the confirm address differs from it, so both layouts
        // carry an error.
        field(R.id.email_address, "anna@")
        field(R.id.confirm_email_address, "anna@example.com")
        assertEquals("Enter a valid e-mail address.", error(R.id.email_layout))
        assertEquals("The e-mail addresses do not match.", error(R.id.confirm_email_layout))
        field(R.id.user_name, "annalee")
        // "annaleeX1" contains the username "annalee", and the confirm value "other" does not
        // match.
        field(R.id.password, "annaleeX1")
        field(R.id.confirm_password, "other")
        assertEquals("The password must not contain the username.", error(R.id.password_layout))
        assertEquals("The passwords do not match.", error(R.id.confirm_password_layout))

        // This pass uses valid values. The confirm password is set before the password, and both
        // still end up matching as "Secret12".
        field(R.id.first_name, "Anna")
        field(R.id.email_address, "anna@example.com")
        field(R.id.confirm_password, "Secret12")
        field(R.id.password, "Secret12")
        // Last name is focused last, which moves focus off the password field.
        field(R.id.last_name, "Lee")
        a.v<CheckBox>(R.id.agreeTermsCheck).isChecked = true
        // With no country chosen, the field reads "Country" and the button stays disabled, even
        // with the terms box checked.
        assertEquals("Country", a.v<EditText>(R.id.country_code).text.toString())
        assertFalse(a.v<View>(R.id.create_account).isEnabled)
        // Spinner position 2 gives "Canada". With it, every check passes and the button is
        // enabled.
        a.v<Spinner>(R.id.country_spinner).setSelection(2)
        idle()
        assertEquals("Canada", a.v<EditText>(R.id.country_code).text.toString())
        assertTrue(a.v<View>(R.id.create_account).isEnabled)
    }

    @Test
    fun termsAndPrivacyLinksOpenTheirPagesUntilClosed() {
        val a = openAuth()
        a.v<View>(R.id.tv_create_account).performClick()
        idle()
        val terms = a.v<TextView>(R.id.agreeTerms_text)
        // The clickable spans come in text order. Index 0 opens the terms of use and index 1 the
        // privacy policy, as the loaded URLs below confirm.
        val links = (terms.text as Spanned).getSpans(0, terms.length(), ClickableSpan::class.java)
        val web = a.v<WebView>(R.id.auth_web_view)
        // Opening the privacy link shows the web view and changes the header to "Privacy Policy".
        links[1].onClick(terms)
        idle()
        assertEquals(View.VISIBLE, web.visibility)
        assertEquals("Privacy Policy", a.v<TextView>(R.id.title_header).text.toString())
        assertEquals(AuthenticationHelper.getPrivacyPolicyUrl(), shadowOf(web).lastLoadedUrl)
        // Closing hides the web view and restores the create-account header, and the form stays on
        // screen.
        a.v<View>(R.id.closeIcon).performClick()
        idle()
        assertEquals(View.GONE, web.visibility)
        assertEquals("Create account", a.v<TextView>(R.id.title_header).text.toString())
        assertTrue(a.screen() is CreateAccountFragment)
        // The same web view then loads the terms URL, which is checked without idling first.
        links[0].onClick(terms)
        assertEquals(AuthenticationHelper.getTermsOfUseUrl(), shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun signInHelpChecksTheEmailAndFormatsThePhoneNumber() {
        initAuth(online = true)
        val a = openAuth()
        a.v<View>(R.id.tv_sign_in_help).performClick()
        idle()
        val submit = a.v<TextView>(R.id.submit_email_phone_number)
        // "ann" has no @, so submit stays disabled. "ann@" is then submitted and rejected with the
        // format error.
        a.v<EditText>(R.id.email_address).setText("ann")
        assertFalse(submit.isEnabled)
        a.v<EditText>(R.id.email_address).setText("ann@")
        submit.performClick()
        idle()
        assertEquals("Enter a valid e-mail address.", a.v<TextInputLayout>(R.id.emailContainer).error)

        // Choosing text message shows the phone field and renames the submit button.
        a.v<View>(R.id.option_text_msg).performClick()
        assertEquals(View.VISIBLE, a.v<View>(R.id.phone_layout).visibility)
        assertEquals("Send verification code", submit.text.toString())
        // Nine digits keep submit disabled. Ten digits are shown as "(555) 123-4567" and enable
        // it.
        a.v<EditText>(R.id.phone_number).setText("555123456")
        assertFalse(submit.isEnabled)
        a.v<EditText>(R.id.phone_number).setText("5551234567")
        assertEquals("(555) 123-4567", a.v<EditText>(R.id.phone_number).text.toString())
        assertTrue(submit.isEnabled)
    }

    @Test
    fun newPasswordMustMeetTheRulesAndMatch() {
        val a = openAuth()
        // The view model is set directly: with an account info holding a reset link, state 5 is
        // expected to show PasswordResetFragment.
        ViewModelProvider(a).get(LoginViewModel::class.java).apply {
            accountInfo = AccountInfos("anna", "https://x/reset-pw/T1", "2024-01-01")
            setScreenState(5)
        }
        idle()
        assertTrue(a.screen() is PasswordResetFragment)
        val confirm = a.v<EditText>(R.id.confirm_password_text)
        // The three rule indicators show that "abcdefgh" passes only the first rule. The confirm
        // field stays disabled until the password passes, and "Abcdefg1" enables it.
        a.v<EditText>(R.id.password_text).setText("abcdefgh")
        assertEquals(listOf(true, false, false), listOf(R.id.password_rule1_state, R.id.password_rule2_state, R.id.password_rule3_state).map { a.v<View>(it).isEnabled })
        assertFalse(confirm.isEnabled)
        a.v<EditText>(R.id.password_text).setText("Abcdefg1")
        assertTrue(confirm.isEnabled)
        // A confirm value one character off keeps "change password" disabled. The exact same text
        // enables it.
        confirm.setText("Abcdefg2")
        assertFalse(a.v<View>(R.id.change_password).isEnabled)
        confirm.setText("Abcdefg1")
        assertTrue(a.v<View>(R.id.change_password).isEnabled)
        // A password cut down to the confirm text is still held to the rules.
        confirm.setText("Abcdefg")
        // Setting the password after the confirm field re-runs the check. "Abcdefg" has seven
        // characters and no digit.
        a.v<EditText>(R.id.password_text).setText("Abcdefg")
        assertFalse(a.v<View>(R.id.change_password).isEnabled)
    }

    @Test
    fun aTurnedScreenKeepsTheFormInView() {
        // The activity is built with a controller, unlike openAuth, so that it can be recreated
        // below.
        val controller = Robolectric.buildActivity(AuthenticationActivity::class.java).setup()
        idle()
        controller.get().v<View>(R.id.tv_create_account).performClick()
        idle()
        // recreate runs a configuration change. Afterwards, the create-account screen must still
        // be the one shown.
        controller.recreate()
        idle()
        assertTrue(controller.get().screen() is CreateAccountFragment)
    }
}
