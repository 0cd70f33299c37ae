/*
 * Acts as the app's entry gate. It stores any non-main launch action and extras, then either waits
 * briefly and checks whether the user is signed in, or asks the authentication service for its
 * status and reacts to status codes that arrive through a local broadcast receiver. For a
 * signed-in user, the subscription check runs first, then the update check, then the home or
 * welcome screen opens, with progress text shown along the way. Failures show alert dialogs, and
 * their button clicks, routed by request code, either retry a check or sign the user out. The
 * receiver is registered in onResume and unregistered in onPause, and the service is released in
 * onDestroy.
 */
package com.melvivik.writer.base.view.activity

import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.model.service.ServiceConst
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.tool.receivers.ServiceBroadCastReceiver
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.bl.SharedPreferenceHelper
import com.melvivik.writer.base.util.ui.AppShortcutHelper
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.view.dialog.DialogCustomAlert
import com.melvivik.writer.base.view.dialog.DialogCustomAlertBase
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.AuthenticationType

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class ActivitySplash : AppCompatActivity(),
        DialogCustomAlertBase.FragmentDialogCustomListener,
        ServiceBroadCastReceiver.ServiceBroadCastReceiverListener,
        AccountManagerCallback<Bundle> {

    companion object {

        /**
         * Used as the log tag and also passed as the source label in service and analytics calls.
         */
        private val TAG = ActivitySplash::class.java.simpleName

        /**
         * Each dialog is shown with one of these codes and gets it back in onDialogButtonClicked;
         * the two network-not-available codes decide whether RETRY repeats the update check or the
         * subscription check.
         */
        private const val REQ_CODE_DIALOG_UPDATE_REQUIRED = 8889
        private const val REQ_CODE_DIALOG_SUBSCRIPTION_EXPIRED = 8890
        private const val REQ_CODE_DIALOG_NNA_UPDATE_CHECK = 8891
        private const val REQ_CODE_DIALOG_NNA_SUBSCRIPTION_CHECK = 8892
        private const val REQ_CODE_DIALOG_ERROR_CONNECTING_TO_SERVER = 8893

        /**
         * Delay in milliseconds before proceedToNavigation runs when no authentication service is
         * available; it is converted to Long when posted.
         */
        private var SPLASH_TIME_OUT = 500

    }

    /**
     * A new instance is created on every registerServiceBroadcast call; while it is null,
     * unregistering is skipped.
     */
    private var mServiceBroadCastReceiver: ServiceBroadCastReceiver? = null

    /**
     * Forwarded to the home screen once the update check succeeds. A plain launcher start
     * (ACTION_MAIN) leaves the action null.
     */
    private var mReceivedAction: String? = null
    private var mReceivedBundle: Bundle? = null

    /**
     * No-arg Handler built while the activity is constructed on the main thread, so posted
     * runnables run on the UI thread.
     */
    private val mHandler = Handler()
    /**
     * Kept as one instance so removeCallbacks can cancel a pending post of exactly this runnable.
     */
    private val mNavigationRunnable = Runnable { proceedToNavigation() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only actions other than ACTION_MAIN are recorded; extras are kept whatever the action.
        if (intent.action != null) {
            if (intent.action != Intent.ACTION_MAIN) {
                mReceivedAction = intent.action
                Log.d(TAG, "[ActivitySplash]Received Action:" + mReceivedAction)
            }
        }

        if (intent.extras != null) {
            mReceivedBundle = intent.extras
            Log.d(TAG, "[ActivitySplash]Received Bundle:" + intent.extras?.size())
        }
    }

    override fun onResume() {
        super.onResume()
        // With the service available, navigation waits for a status broadcast (2134 calls
        // proceedToNavigation); otherwise a timed post starts it directly.
        if (WriterApplication.instance.isServiceAuthenticationAvailable) {
            registerServiceBroadcast()
            WriterApplication.instance.serviceAuthentication?.getServiceStatus()
        } else {
            // Removing before posting keeps at most one navigation pending, even if onResume runs
            // several times.
            mHandler.removeCallbacks(mNavigationRunnable)
            mHandler.postDelayed(mNavigationRunnable, SPLASH_TIME_OUT.toLong())
        }
    }

    override fun onPause() {
        Log.d(TAG, "[ActivitySplash:onPause]")
        // Cancels a pending navigation so it never fires while paused, and stops status broadcasts
        // from reaching the activity.
        mHandler.removeCallbacks(mNavigationRunnable)
        unregisterServiceBroadcast()
        super.onPause()
    }

    override fun onDestroy() {
        Log.d(TAG, "[ActivitySplash:onDestroy]")
        releaseAuthenticationService()
        super.onDestroy()
    }

    //*************************
    //*** Private Methods
    //*************************
    private fun proceedToNavigation() {
        // The layout is set only here, so showProgress or hideProgress called before this finds no
        // views; the resulting exception is caught and logged.
        if (UiCommon.isAuthenticated()) {
            setContentView(R.layout.activity_splash)
            validateSubscription()
        } else {
            loadActivityPreLogin()
        }
    }

    /**
     * Shares its branching with validateSubscription. When the service is unavailable, it only
     * initializes the service and listens, so the check itself does not run here, and the flow
     * resumes only when a status broadcast arrives.
     */
    private fun validateApplicationUpdates() {
        if (UiCommon.isAuthenticated()) {
            if (UiCommon.isNetworkConnected(this)) {
                if (WriterApplication.instance.isServiceAuthenticationAvailable) {
                    showProgress(getString(R.string.dialogCustomProgress_checkingForUpdatesText))
                    BlCommon.announceForAccessibility(this, getString(R.string.dialogCustomProgress_checkingForUpdatesText))
                    WriterApplication.instance.serviceAuthentication?.validateApplicationUpdates(this, TAG, "check_app_updates", "Splash Screen")
                } else {
                    WriterApplication.instance.initializeServiceAuthentication()
                    registerServiceBroadcast()
                }
            } else {
                // Passing this request code makes RETRY call this method again.
                DialogCustomAlert.showNetworkNotAvailableDialog(supportFragmentManager, REQ_CODE_DIALOG_NNA_UPDATE_CHECK, this)
            }
        } else {
            loadActivityPreLogin()
        }
    }

    private fun validateSubscription() {
        if (UiCommon.isAuthenticated()) {
            if (UiCommon.isNetworkConnected(this)) {
                if (WriterApplication.instance.isServiceAuthenticationAvailable) {
                    showProgress(getString(R.string.dialogCustomProgress_validatingSubscriptionText))
                    BlCommon.announceForAccessibility(this, getString(R.string.dialogCustomProgress_validatingSubscriptionText))
                    WriterApplication.instance.serviceAuthentication?.validateSubscription(this, TAG, "validate_subscription", "Splash Screen")
                } else {
                    WriterApplication.instance.initializeServiceAuthentication()
                    registerServiceBroadcast()
                }
            } else {
                DialogCustomAlert.showNetworkNotAvailableDialog(supportFragmentManager, REQ_CODE_DIALOG_NNA_SUBSCRIPTION_CHECK, this)
            }
        } else {
            loadActivityPreLogin()
        }
    }

    /**
     * Both methods swallow any exception, for example when the views are absent before
     * setContentView.
     */
    private fun hideProgress() {
        try {
            findViewById<ProgressBar>(R.id.activitySplash_progressBar).visibility = View.GONE
            findViewById<TextView>(R.id.activitySplash_textView).visibility = View.GONE
        } catch (e: Exception) {
            Log.d(TAG, "[ActivitySplash:hideProgress]Exception Occurred: " + e.message)
        }

    }

    private fun showProgress(message: String) {
        try {
            findViewById<ProgressBar>(R.id.activitySplash_progressBar).visibility = View.VISIBLE
            findViewById<TextView>(R.id.activitySplash_textView).visibility = View.VISIBLE
            findViewById<TextView>(R.id.activitySplash_textView).text = message
        } catch (e: Exception) {
            Log.d(TAG, "[ActivitySplash:showProgress]Exception Occurred: " + e.message)
        }

    }

    /**
     * Sign-out runs in a background coroutine; removeAccount is posted back to the UI thread
     * because it starts an activity and finishes this one.
     */
    private fun resetApplication() {
        showProgress(getString(R.string.dialogCustomProgress_logOutText))
        GlobalScope.launch {
            AuthenticationHelper.signOutUser(this@ActivitySplash, null)
            runOnUiThread { removeAccount() }
        }
    }

    /**
     * finish() removes the splash screen, so back navigation from pre-login does not return here.
     */
    private fun loadActivityPreLogin() {
        WriterApplication.instance.clearDefaults()
        UiCommon.openActivityPreLogin(this)
        finish()
    }

    //**************************
    //*** Overriding Methods
    //**************************

    //*** Dialog Button Click Listener ***//
    override fun onDialogButtonClicked(buttonWhich: String, requestCode: Int) {
        // For every code, any button label other than the expected positive one signs the user
        // out, and an unknown request code always signs out.
        when (requestCode) {
            REQ_CODE_DIALOG_UPDATE_REQUIRED -> if (buttonWhich == "UPDATE") {
                UiCommon.openGooglePlayStore(this)
            } else {
                resetApplication()
            }

            REQ_CODE_DIALOG_SUBSCRIPTION_EXPIRED -> if (buttonWhich == "EXTEND") {
                UiCommon.openUrl(this, "https://vendor.example/products/subscription.html")
            } else {
                resetApplication()
            }

            REQ_CODE_DIALOG_NNA_UPDATE_CHECK -> if (buttonWhich == "RETRY") {
                validateApplicationUpdates()
            } else {
                resetApplication()
            }

            // A server-connection error retries the subscription check, even when status 2119,
            // 2120 or 2121 arrives during the update check.
            REQ_CODE_DIALOG_NNA_SUBSCRIPTION_CHECK, REQ_CODE_DIALOG_ERROR_CONNECTING_TO_SERVER -> if (buttonWhich == "RETRY") {
                validateSubscription()
            } else {
                resetApplication()
            }

            else -> resetApplication()
        }
    }

    /**
     * Logs the sign-out event and removes shortcuts; loadActivityPreLogin then clears defaults a
     * second time and finishes the activity.
     */
    fun removeAccount() {
        EventLogger.getInstance(this).pushAppOpenEvent(this, TAG, "sign_out", "Settings", "success", null, null)
        AppShortcutHelper.removeDynamicShortcuts(this)
        WriterApplication.instance.clearDefaults()
        loadActivityPreLogin()
    }

    //*************************************************
    //*** Service Communications
    //*************************************************
    private fun registerServiceBroadcast() {
        mServiceBroadCastReceiver = ServiceBroadCastReceiver(this)
        // Only intents with this action reach the receiver, which passes statuses to
        // onServiceStatusReceived.
        LocalBroadcastManager.getInstance(this).registerReceiver(mServiceBroadCastReceiver!!, IntentFilter("com.melvivik.writer.authentication.validate"))
    }

    private fun unregisterServiceBroadcast() {
        // Makes a call before any registration a no-op; the field is not cleared here, so a later
        // onResume replaces it.
        if (mServiceBroadCastReceiver != null)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mServiceBroadCastReceiver!!)
    }

    private fun releaseAuthenticationService() {
        // The service is released before the receiver is dropped, and the reference is nulled so
        // later unregister calls are skipped.
        if (WriterApplication.instance.isServiceAuthenticationAvailable)
            WriterApplication.instance.releaseServiceAuthentication()
        unregisterServiceBroadcast()
        mServiceBroadCastReceiver = null
    }

    //*************************************************
    //*** Service Implementations
    //*************************************************
    override fun onServiceStatusReceived(serviceStatus: ServiceConst.ServiceStatus, bundle: Bundle?) {

        Log.d(TAG, "[onServiceStatusReceived]Received Status:" + serviceStatus.status)

        // Status codes reported by the authentication service
        when (serviceStatus.status) {
            // 2134 starts navigation, which re-checks sign-in and begins the subscription check;
            // 2135 only stops listening.
            2134 -> proceedToNavigation()
            2135 -> unregisterServiceBroadcast()
            // These dialogs are posted 500 ms later on a new main-thread Handler instead of being
            // shown at once.
            2119 -> Handler().postDelayed({
                DialogCustomAlert.showNetworkNotAvailableDialog(supportFragmentManager, REQ_CODE_DIALOG_NNA_UPDATE_CHECK, this@ActivitySplash)
            }, 500)
            2120, 2121 -> Handler().postDelayed({
                DialogCustomAlert.showErrorConnectingToServerDialog(supportFragmentManager, REQ_CODE_DIALOG_ERROR_CONNECTING_TO_SERVER, this@ActivitySplash)
            }, 500)
            2137 -> showProgress(getString(R.string.dialogCustomProgress_checkingForUpdatesText))
            // The final success step: it records the validation time, initializes defaults and
            // adds shortcuts. It then opens home with the saved action and bundle if the welcome
            // screens were already shown, or opens welcome otherwise, and finishes.
            2138 -> {
                Log.d(TAG, "Application Status: APP_STATE_UPDATED")
                WriterApplication.instance.updateLastLoginValidatedTimeInMills()
                WriterApplication.instance.initializeApplicationDefaults()
                AppShortcutHelper.addDynamicShortcuts(this)
                if (SharedPreferenceHelper.isWelcomeScreensShown(this))
                    UiCommon.openActivityHome(this, mReceivedAction, mReceivedBundle)
                else
                    UiCommon.openActivityWelcome(this)
                finish()
            }
            2139 -> {
                Log.d(TAG, "Application Status: APP_STATE_UPDATE_REQUIRED")
                // The progress is hidden before the dialog so the checking text is not left behind
                // it.
                hideProgress()
                DialogCustomAlert.showUpdateRequiredDialog(supportFragmentManager, REQ_CODE_DIALOG_UPDATE_REQUIRED, this)
            }
            2140 -> showProgress(getString(R.string.dialogCustomProgress_validatingSubscriptionText))
            2141 -> {
                Log.d(TAG, "Subscription Status: SUBSCRIPTION_STATUS_EXPIRED")
                hideProgress()
                DialogCustomAlert.showSubscriptionExpiredDialog(supportFragmentManager, REQ_CODE_DIALOG_SUBSCRIPTION_EXPIRED, this)
            }
            2142 -> {
                Log.d(TAG, "Subscription Status: SUBSCRIPTION_STATUS_ACTIVE")
                // An active subscription moves on to the update check; this keeps the order
                // subscription first, updates second.
                validateApplicationUpdates()
            }
            else -> {
                // Any unlisted code shows the connection error dialog, whose RETRY re-runs the
                // subscription check.
                Log.d(TAG, "[onServiceStatusReceived:else]Received Status:" + serviceStatus.status)
                DialogCustomAlert.showErrorConnectingToServerDialog(supportFragmentManager, REQ_CODE_DIALOG_ERROR_CONNECTING_TO_SERVER, this@ActivitySplash)
            }
        }
    }

    /**
     * callback for AccountManager
     */
    override fun run(accountManagerFuture: AccountManagerFuture<Bundle>?) {
        // A null future is ignored and a cancelled one finishes the activity; if reading the
        // result throws, result becomes null and every branch below does nothing but fall through.
        accountManagerFuture?.let {
            if (!it.isCancelled) {
                val result = try {
                    it.result
                } catch (e: Exception) {
                    Log.d(TAG, "[ActivitySplash:run]Exception Occurred: " + e.message)
                    null
                }
                // A null result or a missing key gives an empty status, which matches none of the
                // three names and falls to the else branch.
                val status = result?.getString("auth_account_status_type") ?: ""
                when {
                    status == AuthenticationType.LOGOUT_SUCCESS.name -> {
                        Toast.makeText(this, status, Toast.LENGTH_LONG).show()
                    }
                    status == AuthenticationType.REFRESH_TOKEN_SUCCESS.name -> {
                        Toast.makeText(this, status, Toast.LENGTH_LONG).show()
                    }
                    status == AuthenticationType.LOGOUT_FAILURE.name -> {
                        Toast.makeText(this, status, Toast.LENGTH_LONG).show()
                    }
                    else -> {
                        // Bundle.getBoolean returns false for a missing key, so only an explicit
                        // true shows the toast (possibly empty) and calls addAccount, with this
                        // activity as its callback.
                        result?.getBoolean(AccountManager.KEY_BOOLEAN_RESULT)?.let { hasAccount ->
                            if (hasAccount) {
                                Toast.makeText(this, status, Toast.LENGTH_LONG).show()
                                AuthenticationHelper.addAccount(this, this)
                            } else {
                                // no need to add account
                            }
                        }
                    }
                }
            } else {
                finish()
            }
        }
    }
}
