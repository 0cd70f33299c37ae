package com.melvivik.writer.base.view.dialog

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/**
 * This is a basic dialog interface with buttons "OK, RETRY, CANCEL, YES, NO, SIGN_IN, SIGN_OUT",
 */
open class DialogCustomAlertBase: DialogFragment() {

    companion object {

        val TAG = DialogCustomAlertBase::class.java.simpleName

        const val KEY_ARG_DIALOG_TITLE = "dialog_title"

        const val KEY_ARG_DIALOG_MESSAGE = "dialog_message";

        const val KEY_ARG_DIALOG_MODE = "dialog_mode";

        /**
         * yes and no
         */
        const val KEY_ARG_DIALOG_MODE_YES_NO = 562;

        /**
         * ok
         */
        const val KEY_ARG_DIALOG_MODE_OK = 561;

        /**
         * refresh and cancel
         */
        const val KEY_ARG_DIALOG_MODE_REFRESH = 563;

        /**
         * update. sign out and cancel
         */
        const val KEY_ARG_DIALOG_MODE_UPDATE_REQUIRED = 564;

        /**
         * get one now and cancel
         */
        const val KEY_ARG_DIALOG_MODE_SUBSCRIPTION_EXPIRED = 565;

        /**
         * sign in and cancel
         */
        const val KEY_ARG_DIALOG_MODE_SESSION_EXPIRED = 566;

        const val KEY_ARG_DIALOG_MODE_NETWORK_NA = 567;

        const val KEY_ARG_DIALOG_MODE_SELECT_PROJECT_WARNING = 568;

        const val KEY_ARG_DIALOG_MODE_INVALID_PASSCODE = 569;

        const val KEY_ARG_DIALOG_MODE_ERROR_CONNECTING_TO_SERVER = 570;

        /**
         * save and cancel
         */
        const val KEY_ARG_DIALOG_MODE_SAVE = 571;

        /**
         * delete and cancel
         */
        const val KEY_ARG_DIALOG_MODE_DELETE_PROJECT_CONFIRMATION = 572;

        /**
         * delete and cancel
         */
        const val KEY_ARG_DIALOG_MODE_DELETE_TASK_CONFIRMATION = 573;

        /**
         * delete and cancel
         */
        const val KEY_ARG_DIALOG_MODE_DELETE_TASKS_CONFIRMATION = 574;

        /**
         * sign out and cancel
         */
        const val KEY_ARG_DIALOG_MODE_SIGN_OUT = 575;

        const val EXTRA_KEY_REQUEST_CODE = "extra_key_request_code";

        const val EXTRA_KEY_IS_LISTENER_NEEDED = "extra_key_is_listener_needed";

        const val KEY_ARG_DIALOG_REQ_CODE = "dialog_request_code";

        const val DIALOG_BUTTON_OK = "OK";

        const val DIALOG_BUTTON_SIGN_IN = "SIGN_IN";

        const val DIALOG_BUTTON_SIGN_OUT = "SIGN_OUT";

        const val DIALOG_BUTTON_RETRY = "RETRY";

        const val DIALOG_BUTTON_REFRESH = "REFRESH";

        const val DIALOG_BUTTON_EXTEND = "EXTEND";

        const val DIALOG_BUTTON_GET_ONE_NOW = "GET_ONE_NOW";

        const val DIALOG_BUTTON_YES = "YES";

        const val DIALOG_BUTTON_NO = "NO";

        const val DIALOG_BUTTON_CANCEL = "CANCEL";

        const val DIALOG_BUTTON_UPDATE = "UPDATE";

        const val DIALOG_BUTTON_SAVE = "SAVE";

        const val DIALOG_BUTTON_DELETE = "DELETE";

        const val DIALOG_BUTTON_EXIT = "EXIT"

        const val DIALOG_BUTTON_GO_BACK = "go_back"

        const val DIALOG_BUTTON_SELECT_PROJECT = "select_project"

    }

    /**
     * A callback interface that all activities containing this fragment must implement.
     */
    interface FragmentDialogCustomListener {
        /**
         * Callback for when a button is clicked.
         * @param buttonWhich possible values "OK", "RETRY", "EXTEND", "GET_ONE_NOW", "SIGN_IN", "CANCEL"
         * @param requestCode
         * A typical app might have mulitple alerts used in various scenarios.
         * If the listener knows what kind of request code it sent with its initial request, it can determine the
         * origin of the dialog from whic the selection originated.
         */
        fun onDialogButtonClicked(buttonWhich: String, requestCode: Int)
    }

    /**
     * Use this to control the availability of the Listener in the parent
     */
    protected var sListenerNeeded = false

    /**
     * Null until a listener is set or a host is attached. It is never written to the saved state,
     * so only a host that implements the interface comes back after recreation.
     */
    protected var mListener: FragmentDialogCustomListener? = null

    /**
     * Stays -1 unless set from the saved state. Restoring it in onCreate keeps the value passed to
     * onDialogButtonClicked the same across recreation.
     */
    protected var requestCode: Int = -1;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            // The current field values act as defaults, so a bundle without these keys leaves them
            // unchanged.
            requestCode = savedInstanceState.getInt(EXTRA_KEY_REQUEST_CODE, requestCode);
            sListenerNeeded = savedInstanceState.getBoolean(EXTRA_KEY_IS_LISTENER_NEEDED, sListenerNeeded);
            if (sListenerNeeded && mListener == null) {
                mListener = context as? FragmentDialogCustomListener
            }
        }
    }

    /**
     * With the default true, onAttach replaces this listener with the host context and throws if
     * the host does not implement the interface. Pass false to keep the given listener, which then
     * is lost on recreation.
     */
    fun setFragmentDialogCustomListener(listener: FragmentDialogCustomListener, hasActivityImplementListener: Boolean = true) {
        mListener = listener;
        if(hasActivityImplementListener) {
            sListenerNeeded = true;
        }
    }

    /**
     * Both values are written so onCreate can restore them after a configuration change or process
     * death.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(EXTRA_KEY_REQUEST_CODE, requestCode);
        outState.putBoolean(EXTRA_KEY_IS_LISTENER_NEEDED, sListenerNeeded);
        super.onSaveInstanceState(outState)
    }

    /**
     * When a listener is required, a host that does not implement the interface fails here at
     * attach time rather than on the first button click.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (sListenerNeeded) {
            if (context is FragmentDialogCustomListener) {
                mListener = context
            } else {
                throw RuntimeException(context.toString() + " must implement FragmentDialogCustomListener")
            }
        }
    }

    override fun onDetach() {
        // Dropping the reference keeps the dialog from holding on to a host it has left.
        mListener = null
        super.onDetach()
    }
}
