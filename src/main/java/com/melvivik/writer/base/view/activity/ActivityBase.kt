/*
 * Base activity for subclasses. It connects them to the app's event bus, shows and hides a
 * progress dialog, locks and releases the screen orientation, and runs the sign-out flow. onCreate
 * registers the activity and an inner listener object, and onDestroy unregisters both. The
 * listener passes error events and ActivityBaseCallback events to overridable methods. Sign-out
 * starts from a dialog button, runs signOutUser on a background coroutine, and then clears local
 * state on the UI thread. The activity also serves as an AccountManager callback and reacts to the
 * status string in the result bundle.
 */
package com.melvivik.writer.base.view.activity

import android.accounts.AccountManager
import android.accounts.AccountManagerCallback
import android.accounts.AccountManagerFuture
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.ui.AppShortcutHelper
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.view.dialog.DialogCustomAlert
import com.melvivik.writer.base.view.dialog.DialogCustomAlertBase
import com.melvivik.writer.base.view.dialog.DialogCustomProgress
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.dratetia.auth.AuthenticationHelper
import com.dratetia.auth.AuthenticationType
import com.squareup.otto.Subscribe
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

open class ActivityBase : AppCompatActivity(), DialogCustomAlertBase.FragmentDialogCustomListener, AccountManagerCallback<Bundle> {

    companion object {
        val TAG: String = ActivityBase::class.java.simpleName
        const val REQ_CODE_DIALOG_LOGOUT = 3931
        const val REQ_CODE_DIALOG_DELETE_SOURCE = 3932
        const val REQ_CODE_DIALOG_REFRESH_REVIEW = 3933
        const val REQ_CODE_DIALOG_SESSION_EXPIRED = 3934

        const val REQ_CODE_DIALOG_PROJECT_DELETE = 5554

        const val RESULT_ACTION = "result_data_action"
        const val RESULT_PROJECT_RESPONSE = "result_data_project_response"
        const val RESULT_RESPONSE_CODE = "result_data_response_code"
        const val RESULT_PROJECT_ID = "result_data_project_id"
    }

    /**
     * Each handler drops the event unless this activity is in the foreground, so registered
     * activities in the background ignore it.
     */
    private val baseEventListener = object {

        @Subscribe
        fun onUnsuccessfulResponse(error: PWErrorEvent) {
            if (WriterApplication.instance.isActivityInForeground(this@ActivityBase)) {
                this@ActivityBase.onUnsuccessfulResponse(error)
            }
        }

        @Subscribe
        fun onBaseActionCallback(callback: ActivityBaseCallback) {
            if (WriterApplication.instance.isActivityInForeground(this@ActivityBase)) {
                this@ActivityBase.onBaseActionCallback(callback)
            }
        }

    }

    // region Overrides

    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both objects are removed again in onDestroy before super, so no handler runs on a
        // destroyed activity.
        BusManager.register(this)
        BusManager.register(baseEventListener)
    }

    protected override fun onDestroy() {
        BusManager.unregister(this)
        BusManager.unregister(baseEventListener)
        super.onDestroy()
    }

    // endregion Overrides

    // region Activity Logic

    protected fun showProgressDialog(progressMessage: String) {
        // Showing a fragment dialog after the state is saved can throw IllegalStateException. That
        // exception is only logged, so the dialog may simply not appear.
        try {
            DialogCustomProgress.showCustomDialog(supportFragmentManager, progressMessage)
        } catch (e: IllegalStateException) {
            Log.d(TAG, "[IllegalStateException]Exception Occurred:" + e.message)
        } catch (e: Exception) {
            Log.d(TAG, "[Exception]Exception Occurred:" + e.message)
        }

    }

    protected fun hideProgressDialog() {
        try {
            DialogCustomProgress.hideCustomDialog(supportFragmentManager)
        } catch (e: IllegalStateException) {
            Log.d(TAG, "[IllegalStateException]Exception Occurred:" + e.message)
        } catch (e: Exception) {
            Log.d(TAG, "[Exception]Exception Occurred:" + e.message)
        }

    }

    /**
     * SCREEN_ORIENTATION_LOCKED keeps the current orientation until resetOrientation restores
     * SCREEN_ORIENTATION_UNSPECIFIED.
     */
    protected fun fixOrientation() {
        try {
            requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LOCKED
        } catch (e: Exception) {
            Log.d(TAG, "[fixOrientation]Exception Occurred:" + e.message)
        }

    }

    protected fun resetOrientation() {
        try {
            requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } catch (e: Exception) {
            Log.d(TAG, "[resetOrientation]Exception Occurred:" + e.message)
        }

    }

    protected fun resetOrientationAfterDelay(delayInMills: Long = 1000) {
        // Handler() binds to the calling thread's looper, so this must be called on a thread that
        // has one. By default the orientation is released after 1000 ms.
        Handler().postDelayed(Runnable { resetOrientation() }, delayInMills)
    }

    protected fun showSessionExpiredDialog() {
        DialogCustomAlert.showSessionExpiredDialog(supportFragmentManager, REQ_CODE_DIALOG_SESSION_EXPIRED, this)
    }

    /**
     * Sign-out runs only for the logout or session-expired request codes combined with a SIGN_OUT
     * or SIGN_IN button. For example, 3934 with "SIGN_IN" signs out too, while 3932 is ignored
     * here.
     */
    override fun onDialogButtonClicked(buttonWhich: String, requestCode: Int) {
        if (requestCode == REQ_CODE_DIALOG_LOGOUT
                || requestCode == REQ_CODE_DIALOG_SESSION_EXPIRED) {
            if (buttonWhich == "SIGN_OUT"
                    || buttonWhich == "SIGN_IN") {
                showProgressDialog(getString(R.string.dialogCustomProgress_logOutText))
                // signOutUser runs off the main thread in GlobalScope, so it is not cancelled with
                // the activity. removeAccount touches the UI, so it is posted back with
                // runOnUiThread.
                GlobalScope.launch {
                    AuthenticationHelper.signOutUser(this@ActivityBase, null)
                    runOnUiThread { removeAccount() }
                }
            }
        }
    }

    /**
     * The progress dialog is hidden first. finishAffinity runs last, after the pre-login screen is
     * started, so that Back does not return to the activities of this task.
     */
    fun removeAccount() {
        hideProgressDialog()
        EventLogger.getInstance(this).pushAppOpenEvent(this, TAG, "sign_out", "Settings", "success", null, null)
        AppShortcutHelper.removeDynamicShortcuts(this)
        WriterApplication.instance.clearDefaults()
        UiCommon.openActivityPreLogin(this)
        ActivityCompat.finishAffinity(this)
    }


    /**
     * Overrides should call super to keep hiding the progress dialog and handling 401. A 401 shows
     * the session-expired dialog, whose button leads to sign-out through onDialogButtonClicked.
     */
    protected open fun onUnsuccessfulResponse(errorEvent: PWErrorEvent) {
        hideProgressDialog()
        Log.d(TAG, getString(R.string.dialogCustom_ErrorMessageDefaultText) + " " + (errorEvent.errorMessage ?: ""))
        if (errorEvent.errorCode == 401)
            DialogCustomAlert.showSessionExpiredDialog(supportFragmentManager, REQ_CODE_DIALOG_SESSION_EXPIRED, this)

    }

    /**
     * Posted on the bus and delivered to onBaseActionCallback. callbackAction holds one of the
     * ACTION codes and extraBundle carries optional data.
     */
    open class ActivityBaseCallback(var callbackAction: Int, var extraBundle: Bundle? = null) {

        companion object {
            const val ACTION_DELETE_CONFIRMED = 9967
            const val ACTION_CREATE_PROJECT_SUCCESS = 9961
            const val ACTION_UPDATE_PROJECT_SUCCESS = 9962
            const val ACTION_DELETE_PROJECT_SUCCESS = 9963
            const val ACTION_REFRESH_PROJECT_DETAIL = 9964
            const val ACTION_REFRESH_PROJECT_LIST = 9965
            const val ACTION_REFRESH_SOURCE_LIST = 9966
            const val ACTION_ADD_NOTE_SUCCESS = 9968
            const val ACTION_UPDATE_NOTE_SUCCESS = 9969
            const val ACTION_DELETE_NOTE_SUCCESS = 9970
            const val ACTION_CHANGES_NOTE_SUCCESS = 9971
            const val ACTION_REFRESH_NOTE_BOOK = 9972
            const val ACTION_DEFAULT_PROJECT_PROCESSED = 9973
            const val ACTION_REFRESH_SOURCES_SEARCH = 9974
            const val ACTION_ARCHIVE_PROJECT_SUCCESS = 9975
            const val ACTION_UNARCHIVE_PROJECT_SUCCESS = 9976
            const val ACTION_CHECKLIST_TASK_ADD_SUCCESS = 9977
            const val ACTION_CHECKLIST_TASK_EDIT_SUCCESS = 9978
            const val ACTION_CHECKLIST_TASK_DELETE_SUCCESS = 9979
            const val ACTION_CHECKLIST_CATEGORY_UPDATE_SUCCESS = 9980
            const val ACTION_ADD_TASK_REQUESTED = 9981
            const val ACTION_CANCELED = 9982
        }
    }

    /**
     * The default only logs the action code. Subclasses override it to react to the actions they
     * care about.
     */
    protected open fun onBaseActionCallback(callback: ActivityBaseCallback) {
        Log.d(TAG, "Received[ActivityBase]:" + callback.callbackAction)

    }

    // endregion Activity Logic

    override fun run(accountFuture: AccountManagerFuture<Bundle>?) {
        // A null future is ignored, and a cancelled one finishes this activity.
        if (accountFuture != null) {
            if (accountFuture.isCancelled()) {
                finish()
            } else {
                // An authenticator or network error gives no result, which is handled as a
                // missing status.
                val result = try {
                    accountFuture.result
                } catch (e: Exception) {
                    Log.d(TAG, "[ActivityBase:run]Exception Occurred: " + e.message)
                    null
                }
                // A missing result or status key gives an empty string, which matches none of the
                // AuthenticationType names. LOGOUT_SUCCESS, REFRESH_TOKEN_SUCCESS and
                // LOGOUT_FAILURE only show their name in a toast. Otherwise, when
                // KEY_BOOLEAN_RESULT is true, a toast with the status string (which may be empty)
                // appears and addAccount starts again with this activity as callback. For example,
                // a bundle with no status and KEY_BOOLEAN_RESULT true leads to addAccount.
                var msg = result?.getString("auth_account_status_type")?:""
                if (msg == AuthenticationType.LOGOUT_SUCCESS.name ) {
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
                } else if(msg == AuthenticationType.REFRESH_TOKEN_SUCCESS.name){
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
                }
                else if (msg == AuthenticationType.LOGOUT_FAILURE.name){
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
                } else if(result?.getBoolean(AccountManager.KEY_BOOLEAN_RESULT) == true) {
                    Toast.makeText(this, msg, Toast.LENGTH_LONG).show()
                    AuthenticationHelper.addAccount(this, this@ActivityBase)
                }
            }
        }
    }

}
