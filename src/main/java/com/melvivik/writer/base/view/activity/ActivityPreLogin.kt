/*
 * Sign-in screen shown before the user is logged in. The sign-in button checks connectivity and
 * then starts an add-account flow through AuthenticationHelper, passing this activity as the
 * AccountManagerCallback so that run receives the outcome. On a successful status, run records the
 * login time, clears defaults, logs an analytics event, opens the splash screen and finishes.
 * Other statuses either show a toast or restart the flow. A clickable part of the "need an
 * account" sentence opens an email, the help text opens a web view, and the activity is registered
 * with BusManager only between onStart and onStop.
 */
package com.melvivik.writer.base.view.activity

import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.content.Context
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.view.dialog.DialogCustomAlertBase
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.AuthenticationType

/**
 * Acts as its own click listener, dialog-button listener and account-manager callback, so all
 * three kinds of result are handled by methods of this class.
 */
class ActivityPreLogin : AppCompatActivity(), View.OnClickListener, DialogCustomAlertBase.FragmentDialogCustomListener, AccountManagerCallback<Bundle> {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pre_login)
        findViewById<Button>(R.id.activityPreLogin_signInButton).setOnClickListener(this)

        // Clickable Text View
        val needAnAccountText = getString(R.string.activityPreLogin_needAccountText)
        val contactUsText = getString(R.string.activityPreLogin_contactUsText)
        // The contact phrase must occur inside the sentence, because indexOf gives -1 otherwise.
        // For example, "Need an account? Contact us" with "Contact us" gives start 17 and end 27.
        val startIndex = needAnAccountText.indexOf(contactUsText)
        val endIndex = startIndex + contactUsText.length
        val spanText: Spannable = SpannableString(needAnAccountText)
        // The span covers exactly the contact phrase, and the exclusive flags keep it from growing
        // if text is inserted at its edges.
        spanText.setSpan(
            CustomClickableSpan(this, object : CustomClickableSpan.CustomClickableSpanListener {
                override fun onClicked(view: View) {
                    Log.d(TAG, "Clicked Contact Us.")
                    sendEmail()
                }
            }),
            startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        findViewById<TextView>(R.id.activityPreLogin_needAccountTextView).apply {
            text = spanText
            // LinkMovementMethod is what routes taps on the TextView to the ClickableSpan; without
            // it the span would not react.
            movementMethod = LinkMovementMethod()
            typeface = UiCommon.getTypefaceMedium(this@ActivityPreLogin)
        }
        findViewById<TextView>(R.id.activityPreLogin_needHelpTextView).setOnClickListener { openHelpWebView() }
    }

    override fun onStart() {
        super.onStart()
        // Registration is paired with unregistration in onStop, so bus events reach this activity
        // only while it is started.
        BusManager.register(this)
        EventLogger.getInstance(this).pushScreenViewEvent(this, TAG, "Login")
    }

    override fun onStop() {
        super.onStop()
        BusManager.unregister(this)
    }

    override fun onClick(view: View?) {
        // Only the sign-in button is handled; a click from any other view is ignored.
        if (view!! == findViewById<Button>(R.id.activityPreLogin_signInButton)) {
            validateAndLogin()
        }
    }

    private fun openHelpWebView() {
        EventLogger.getInstance(this).pushScreenViewEvent(this, TAG, "Settings: Support")
        UiCommon.openActivityWebView(this, getString(R.string.fragmentSettings_helpText), "https://help.vendor.example/app/stu/en-us/Content/index.htm")
    }

    private fun validateAndLogin() {
        // When offline, a dialog is shown instead of starting the account flow.
        if (UiCommon.isNetworkConnected(this)) {
            // Passing this as the callback means the result arrives in run.
            AuthenticationHelper.addAccount(this, this)
        } else {
            UiCommon.showNetworkNotAvailableDialog(supportFragmentManager, this)
        }
    }

    /**
     * A null future is ignored and a cancelled one closes the screen. If reading the result
     * throws, the error is logged and the screen stays open. A missing status becomes "", which
     * falls to the last branch.
     */
    override fun run(accountFuture: AccountManagerFuture<Bundle>?) {
        if (accountFuture != null) {
            if (accountFuture.isCancelled) {
                finish()
            } else {
                val bundle = try {
                    accountFuture.result
                } catch (e: Exception) {
                    Log.e(TAG, "Sign-in did not return a result.", e)
                    return
                }
                val status = bundle?.getString("auth_account_status_type") ?: ""
                // Only these two statuses count as a completed sign-in that leaves this screen for
                // the splash screen.
                if (status == AuthenticationType.LOGIN_SUCCESS.name || status == AuthenticationType.POLICY_ACCEPTED.name) {
                    WriterApplication.getInstance().updateLastLoginValidatedTimeInMills()
                    WriterApplication.getInstance().clearDefaults()
                    processAnalyticsEvent("success", "success", null)
                    UiCommon.openActivitySplash(this)
                    finish()
                } else if (status == AuthenticationType.REFRESH_TOKEN_SUCCESS.name || status == AuthenticationType.LOGOUT_FAILURE.name) {
                    Toast.makeText(this, status, Toast.LENGTH_LONG).show()
                } else {
                    // Any other status restarts the add-account flow only when the result carries
                    // booleanResult true; otherwise nothing happens.
                    val resultCall = accountFuture.result
                    if (resultCall?.getBoolean("booleanResult") == true) {
                        Toast.makeText(this, status, Toast.LENGTH_LONG).show()
                        AuthenticationHelper.addAccount(this, this)
                    }
                }
            }
        }
    }

    private fun sendEmail() {
        val emailTo = getString(R.string.activityPreLogin_contactUsEmail)
        UiCommon.sendAnEmail(this, emailTo)
    }

    /**
     * Dispatches on the request code and then on an exact button string; any other combination
     * does nothing.
     */
    override fun onDialogButtonClicked(buttonWhich: String, requestCode: Int) {
        if (requestCode == REQ_CODE_DIALOG_UPDATE_REQUIRED) {
            if (buttonWhich == "UPDATE") {
                UiCommon.openGooglePlayStore(this@ActivityPreLogin)
            }
        } else if (requestCode == REQ_CODE_DIALOG_SUBSCRIPTION_EXPIRED) {
            if (buttonWhich == "EXTEND") {
                val url = "https://www.vendor.example/products/app.html"
                UiCommon.openUrl(this@ActivityPreLogin, url)
            }
        } else if (requestCode == REQ_CODE_DIALOG_INVALID_PASSCODE) {
            if (buttonWhich == "GET_ONE_NOW") {
                val url = "https://www.vendor.example/products/app.html"
                UiCommon.openUrl(this@ActivityPreLogin, url)
            }
        }
    }

    private fun openRegisterForAccessView() {
        val url = "http://www.app.vendor.example"
        UiCommon.openUrl(this@ActivityPreLogin, url)
    }

    /**
     * Wraps pushAppOpenEvent with the fixed event values "sign_in" and "Login".
     */
    private fun processAnalyticsEvent(responseStatus: String, contentValue: String, debugMessage: String?) {
        EventLogger.getInstance(this).pushAppOpenEvent(
            this, TAG,
            "sign_in",
            "Login",
            responseStatus,
            contentValue,
            debugMessage
        )
    }

    /**
     * Keeps the context so it can resolve the link colour and forwards taps to the listener.
     */
    private class CustomClickableSpan(context: Context, listener: CustomClickableSpanListener) : ClickableSpan() {
        val context: Context
        val listener: CustomClickableSpanListener
        override fun onClick(widget: View) {
            listener.onClicked(widget)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // The colour comes from a resource, and the underline is removed so the link shows
            // only as coloured text.
            ds.color = ContextCompat.getColor(context, R.color.activityLogin_colorRegisterLinkText)
            ds.isUnderlineText = false
        }

        interface CustomClickableSpanListener {
            fun onClicked(view: View)
        }

        init {
            this.context = context
            this.listener = listener
        }
    }

    companion object {
        /**
         * The request codes are distinct so that onDialogButtonClicked can tell which dialog a
         * button press came from.
         */
        private const val REQ_CODE_DIALOG_UPDATE_REQUIRED = 9889
        private const val REQ_CODE_DIALOG_SUBSCRIPTION_EXPIRED = 9890
        private const val REQ_CODE_DIALOG_INVALID_PASSCODE = 9891
        private val TAG = ActivityPreLogin::class.java.simpleName
    }
}
