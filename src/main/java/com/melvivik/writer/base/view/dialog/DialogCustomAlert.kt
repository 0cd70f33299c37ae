/*
 * Builds a non-cancellable alert dialog fragment whose title, message, buttons and button colours
 * are chosen by an integer mode kept in the fragment arguments. The companion helpers pack title,
 * message, request code and mode into a Bundle, attach a listener and show the fragment under one
 * shared tag. onCreateDialog later reads those arguments back and builds an AlertDialog for that
 * mode. Every button click reports a fixed string label plus the request code to the listener,
 * clears sListenerNeeded and then dismisses. The back key, outside touches and cancel are all
 * blocked, so a button press is the only way to close it, and updateDialog finds the shown
 * instance by the same tag to swap its listener.
 */
package com.melvivik.writer.base.view.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.ui.UiCommon

/**
 * Listener storage, requestCode and sListenerNeeded live in DialogCustomAlertBase; this class only
 * builds the dialog from arguments and offers static helpers that create and show it.
 */
class DialogCustomAlert : DialogCustomAlertBase() {

    /**
     * Called when dialog is starting. Create custom alert dialog here and show using parameters on DialogCustomAlert dialog
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // Bundle.getString with a default returns that default when the key is absent, so dialogs
        // launched through the mode-only show overload get the default error text here. The
        // fixed-text modes then overwrite it with their own setTitle and setMessage calls. If
        // arguments itself is null, the whole expression is null.
        val dialogTitle = arguments?.getString(ARG_DIALOG_TITLE, getString(R.string.dialogCustom_ErrorMessageDefaultText))
        val dialogMessage = arguments?.getString(ARG_DIALOG_MESSAGE, getString(R.string.dialogCustom_ErrorMessageDefaultText))
        // getInt falls back to the inherited requestCode when no code was stored, as with the
        // three-argument show. The elvis keeps that same value when arguments is null.
        requestCode = arguments?.getInt(ARG_DIALOG_REQUEST_CODE, requestCode) ?: requestCode
        // getInt without a default yields 0 when the key is missing, and the safe call yields null
        // when arguments is null. Neither matches a mode constant (561 to 575), so both cases
        // reach the else branch with a single OK button.
        val dialogMode = arguments?.getInt(ARG_DIALOG_MODE)


        // Title and message set here are only a starting point: later branches may call setTitle
        // or setMessage again, and the last call before create() wins.
        val builder = AlertDialog.Builder(activity)
                .setTitle(dialogTitle)
                .setMessage(dialogMessage)
                .setCancelable(false)


        // Every branch wires buttons to the same callback pattern: log, report a string label with
        // requestCode, clear sListenerNeeded, then dismiss(). The label strings are what listeners
        // match on, so renaming one changes behaviour in every caller.
        when (dialogMode) {
            // Plain mode keeps the caller's title and message and offers one button that reports
            // "OK".
            DIALOG_MODE_SHOW -> builder.setPositiveButton(android.R.string.ok) { dialog, id ->
                Log.d(TAG, "DialogCustomAlert OK button clicked")

                if (mListener != null) {
                    mListener?.onDialogButtonClicked("OK", requestCode)
                }
                sListenerNeeded = false
                dismiss()
            }

            // Yes/no mode reports "YES" from the positive button and "NO" from the negative one.
            DIALOG_MODE_SHOW_WITH_YES_NO -> builder.setPositiveButton(R.string.dialogCustomProgress_yesText) { dialog, id ->
                Log.d(TAG, "FragmentDialogCustom YES button clicked")

                if (mListener != null) {
                    mListener?.onDialogButtonClicked("YES", requestCode)
                }
                sListenerNeeded = false
                dismiss()
            }.setNegativeButton(R.string.dialogCustomProgress_noText) { dialog, id ->
                Log.d(TAG, "FragmentDialogCustom NO button clicked")

                if (mListener != null) {
                    mListener?.onDialogButtonClicked("NO", requestCode)
                }
                sListenerNeeded = false
                dismiss()
            }

            // Sign out sits on the positive button here and reports "SIGN_OUT", while the negative
            // button reports "CANCEL".
            DIALOG_MODE_SHOW_WITH_CANCEL_SIGN_OUT -> builder.setPositiveButton(R.string.dialogAlert_signOutButtonText) { dialog, id ->
                Log.d(TAG, "FragmentDialogCustom Sign out button clicked")

                if (mListener != null) {
                    mListener?.onDialogButtonClicked("SIGN_OUT", requestCode)
                }
                sListenerNeeded = false
                dismiss()
            }.setNegativeButton(R.string.dialogAlert_cancelButtonText) { dialog, id ->
                Log.d(TAG, "FragmentDialogCustom cancel button clicked")

                if (mListener != null) {
                    mListener?.onDialogButtonClicked("CANCEL", requestCode)
                }
                sListenerNeeded = false
                dismiss()
            }

            // Save mode reports "SAVE" from the positive button and "CANCEL" from the negative
            // one.
            DIALOG_MODE_SHOW_WITH_SAVE -> builder.setPositiveButton(R.string.dialogCustomProgress_saveText) { dialog, id ->
                Log.d(TAG, "FragmentDialogCustom SAVE button clicked")

                if (mListener != null) {
                    mListener?.onDialogButtonClicked("SAVE", requestCode)
                }
                sListenerNeeded = false
                dismiss()
            }.setNegativeButton(R.string.dialogCustomProgress_cancelText) { dialog, id ->
                Log.d(TAG, "FragmentDialogCustom CANCEL button clicked")

                if (mListener != null) {
                    mListener?.onDialogButtonClicked("CANCEL", requestCode)
                }
                sListenerNeeded = false
                dismiss()
            }

            // Refresh mode reports "REFRESH" from the positive button and "CANCEL" from the
            // negative one.
            DIALOG_MODE_SHOW_REFRESH -> builder.setPositiveButton(R.string.dialogCustomProgress_refreshText) { dialog, id ->
                Log.d(TAG, "FragmentDialogCustom REFRESH button clicked")

                if (mListener != null) {
                    mListener?.onDialogButtonClicked("REFRESH", requestCode)
                }
                sListenerNeeded = false
                dismiss()
            }.setNegativeButton(R.string.dialogCustomProgress_cancelText) { dialog, id ->
                Log.d(TAG, "FragmentDialogCustom CANCEL button clicked")

                if (mListener != null) {
                    mListener?.onDialogButtonClicked("CANCEL", requestCode)
                }
                sListenerNeeded = false
                dismiss()
            }

            // Update-required mode discards the caller text and uses fixed title and message
            // strings; the positive button reports "UPDATE".
            DIALOG_MODE_SHOW_UPDATE_REQUIRED -> {
                builder.setTitle(getString(R.string.dialogUpdateRequiredAlert_Title))
                builder.setMessage(getString(R.string.dialogUpdateRequiredAlert_Message))
                builder.setPositiveButton(R.string.dialogAlert_updateButtonText) { _, _ ->
                    Log.d(TAG, "FragmentDialogCustom UPDATE button clicked")
                    mListener?.onDialogButtonClicked("UPDATE", requestCode)
                    sListenerNeeded = false
                    dismiss()
                }
                // Despite its name this holds resolved text, not a resource id. The label is fixed
                // once at build time, while the name reported on click comes from a second
                // isAuthenticated() call made inside the callback.
                var negativeKeyTextId = getString(R.string.dialogAlert_cancelButtonText)
                if (UiCommon.isAuthenticated()) negativeKeyTextId = getString(R.string.dialogAlert_signOutButtonText)
                builder.setNegativeButton(negativeKeyTextId) { _, _ ->
                    Log.d(TAG, "FragmentDialogCustom CANCEL button clicked")
                    if (mListener != null) {
                        // An authenticated user gets "SIGN_OUT" and anyone else gets "CANCEL",
                        // matching the label chosen above when the state has not changed in
                        // between.
                        val clickedName = if (UiCommon.isAuthenticated()) "SIGN_OUT" else "CANCEL"
                        mListener?.onDialogButtonClicked(clickedName, requestCode)
                    }
                    sListenerNeeded = false
                    dismiss()
                }
            }

            // Subscription-expired mode mirrors the update-required branch: fixed text, "EXTEND"
            // on the positive button, and a negative button that reports "SIGN_OUT" or "CANCEL"
            // depending on authentication.
            DIALOG_MODE_SHOW_SUBSCRIPTION_EXPIRED -> {
                builder.setTitle(getString(R.string.dialogSubscriptionExpiredAlert_Title))
                builder.setMessage(getString(R.string.dialogSubscriptionExpiredAlert_Message))
                builder.setPositiveButton(R.string.dialogAlert_extendButtonText) { _, _ ->
                    Log.d(TAG, "FragmentDialogCustom EXTEND button clicked")
                    mListener?.onDialogButtonClicked("EXTEND", requestCode)
                    sListenerNeeded = false
                    dismiss()
                }
                var negativeKeyTextId = getString(R.string.dialogAlert_cancelButtonText)
                if (UiCommon.isAuthenticated()) negativeKeyTextId = getString(R.string.dialogAlert_signOutButtonText)
                builder.setNegativeButton(negativeKeyTextId) { _, _ ->
                    Log.d(TAG, "FragmentDialogCustom CANCEL button clicked")
                    if (mListener != null) {
                        val clickedName = if (UiCommon.isAuthenticated()) "SIGN_OUT" else "CANCEL"
                        mListener?.onDialogButtonClicked(clickedName, requestCode)
                    }
                    sListenerNeeded = false
                    dismiss()
                }
            }

            // Session-expired mode has only a positive button reporting "SIGN_IN". Since cancel,
            // back and outside touches are blocked, that button is the only way to close it.
            DIALOG_MODE_SHOW_SESSION_EXPIRED -> {
                builder.setTitle(getString(R.string.dialogSessionExpiredAlert_Title))
                builder.setMessage(getString(R.string.dialogSessionExpiredAlert_Message))
                builder.setPositiveButton(R.string.dialogAlert_signInButtonText) { _, _ ->
                    Log.d(TAG, "FragmentDialogCustom SIGN IN button clicked")
                    mListener?.onDialogButtonClicked("SIGN_IN", requestCode)
                    sListenerNeeded = false
                    dismiss()
                }
            }

            // Network-unavailable mode also has a single button, reporting "RETRY".
            DIALOG_MODE_SHOW_NETWORK_NOT_AVAILABLE -> {
                builder.setTitle(getString(R.string.dialogCustom_ErrorNetworkNotAvailableTitleText))
                builder.setMessage(getString(R.string.dialogCustom_ErrorNetworkNotAvailableMessageText))
                builder.setPositiveButton(R.string.dialogAlert_retryButtonText) { _, _ ->
                    Log.d(TAG, "FragmentDialogCustom RETRY button clicked")
                    mListener?.onDialogButtonClicked("RETRY", requestCode)
                    sListenerNeeded = false
                    dismiss()
                }
            }

            // Invalid-passcode mode reports "GET_ONE_NOW" from the positive button and "CANCEL"
            // from the negative one.
            DIALOG_MODE_SHOW_INVALID_PASSCODE -> {
                builder.setTitle(getString(R.string.dialogInvalidPasscodeAlert_Title))
                builder.setMessage(getString(R.string.dialogInvalidPasscodeAlert_Message))
                builder.setPositiveButton(R.string.dialogAlert_getOneNowButtonText) { _, _ ->
                    Log.d(TAG, "FragmentDialogCustom GET ONE NOW button clicked")
                    mListener?.onDialogButtonClicked("GET_ONE_NOW", requestCode)
                    sListenerNeeded = false
                    dismiss()
                }
                builder.setNegativeButton(R.string.dialogAlert_cancelButtonText) { _, _ ->
                    Log.d(TAG, "FragmentDialogCustom Cancel button clicked")
                    mListener?.onDialogButtonClicked("CANCEL", requestCode)
                    sListenerNeeded = false
                    dismiss()
                }
            }

            // Server-error mode reports "RETRY" from the positive button. The negative button is
            // labelled and reported as "SIGN_OUT", even though its log line says Cancel.
            DIALOG_MODE_SHOW_ERROR_CONNECTING_TO_SERVER -> {
                builder.setTitle(getString(R.string.dialogErrorConnectingToServer_Title))
                builder.setMessage(getString(R.string.dialogErrorConnectingToServer_Message))
                builder.setPositiveButton(R.string.dialogAlert_retryButtonText) { _, _ ->
                    Log.d(TAG, "FragmentDialogCustom RETRY button clicked")
                    mListener?.onDialogButtonClicked("RETRY", requestCode)
                    sListenerNeeded = false
                    dismiss()
                }
                builder.setNegativeButton(R.string.dialogAlert_signOutButtonText) { _, _ ->
                    Log.d(TAG, "FragmentDialogCustom Cancel button clicked")
                    mListener?.onDialogButtonClicked("SIGN_OUT", requestCode)
                    sListenerNeeded = false
                    dismiss()
                }
            }

            // These labels are lower case ("select_project", "go_back"), unlike every other
            // branch, so listeners must match them exactly.
            DIALOG_MODE_SELECT_PROJECT_WARNING -> {
                builder.setTitle(getString(R.string.fragmentAddSourcesToProjectSelectProjectAlertTitle))
                builder.setMessage(getString(R.string.fragmentAddSourcesToProjectSelectProjectAlertDescription))
                builder.setPositiveButton(R.string.fragmentAddSourcesToProjectSelectProjectAlertSelectProject) { _, _ ->
                    Log.d(TAG, "FragmentDialogCustom  button clicked")
                    mListener?.onDialogButtonClicked("select_project", requestCode)
                    sListenerNeeded = false
                    dismiss()
                }
                builder.setNegativeButton(R.string.fragmentAddSourcesToProjectSelectProjectAlertGoBack) { _, _ ->
                    Log.d(TAG, "FragmentDialogCustom Go Back button clicked")
                    mListener?.onDialogButtonClicked("go_back", requestCode)
                    sListenerNeeded = false
                    dismiss()
                }
            }

            // The roles are swapped here: the positive button reports "CANCEL" and the negative
            // one reports "DELETE". The show listener below colours that negative button red.
            DIALOG_MODE_SHOW_DELETE_PROJECT_CONFIRMATION -> {
                builder.setTitle(getString(R.string.dialogCustom_deleteProjectConfirmationTitle))
                builder.setMessage(getString(R.string.dialogCustom_deleteProjectConfirmationMessage))
                builder.setPositiveButton(R.string.dialogAlert_cancelButtonText) { _, _ ->
                    Log.d(TAG, "FragmentDialogCustom CANCEL button clicked")
                    mListener?.onDialogButtonClicked("CANCEL", requestCode)
                    sListenerNeeded = false
                    dismiss()
                }
                builder.setNegativeButton(R.string.dialogAlert_deleteButtonText) { _, _ ->
                    Log.d(TAG, "FragmentDialogCustom DELETE button clicked")
                    mListener?.onDialogButtonClicked("DELETE", requestCode)
                    sListenerNeeded = false
                    dismiss()
                }
            }

            // Both task-delete modes share one branch. They start from the singular strings, and
            // the multi-task mode swaps in the plural ones.
            DIALOG_MODE_SHOW_DELETE_TASK_CONFIRMATION, DIALOG_MODE_SHOW_DELETE_TASK_CONFIRMATION_MULTI_TASK -> {
                var resTitle = getString(R.string.dialogCustom_deleteChecklistItemConfirmationTitle)
                var resMessage = getString(R.string.dialogCustom_deleteChecklistItemConfirmationMessage)
                if (dialogMode == DIALOG_MODE_SHOW_DELETE_TASK_CONFIRMATION_MULTI_TASK) {
                    resTitle = getString(R.string.dialogCustom_deleteChecklistItemsConfirmationTitle)
                    resMessage = getString(R.string.dialogCustom_deleteChecklistItemsConfirmationMessage)
                }

                builder.setTitle(resTitle)
                builder.setMessage(resMessage)

                builder.setPositiveButton(R.string.dialogAlert_cancelButtonText) { _, _ ->
                    Log.d(TAG, "FragmentDialogCustom CANCEL button clicked")
                    mListener?.onDialogButtonClicked("CANCEL", requestCode)
                    sListenerNeeded = false
                    dismiss()
                }
                builder.setNegativeButton(R.string.dialogAlert_deleteButtonText) { _, _ ->
                    Log.d(TAG, "FragmentDialogCustom DELETE button clicked")
                    mListener?.onDialogButtonClicked("DELETE", requestCode)
                    sListenerNeeded = false
                    dismiss()
                }
            }

            else -> builder.setPositiveButton(android.R.string.ok) { dialog, id ->
                Log.d(TAG, "FragmentDialogCustom OK button clicked")

                // The null check skips reporting when no listener was attached, as with the
                // three-argument show, but the dialog still dismisses.
                if (mListener != null) {
                    mListener?.onDialogButtonClicked("OK", requestCode)
                }
                sListenerNeeded = false
                dismiss()
            }
        }

        // swallow the back key so the dialog can't be dismissed with it
        builder.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK
        })

        // The buttons do not exist as views until the created dialog is shown, which is why colour
        // and typeface are applied in the show listener rather than on the builder.
        val dialog = builder.create()

        // Keep the user from bypassing the dialog
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)


        // Runs once the dialog is on screen, when getButton returns the actual button views.
        dialog.setOnShowListener { dialogInterface ->
            val positiveButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
            // The positive button always gets the standard colour and bold text, whatever the
            // mode.
            positiveButton.setTextColor(ContextCompat.getColor(positiveButton.context, R.color.fragmentDialogCustomAlert_colorButtonText))
            positiveButton.setTypeface(positiveButton.typeface, Typeface.BOLD)

            // The negative positiveButton carries the destructive action in the delete modes, so it alone
            // switches colour by mode. The positive positiveButton always uses the standard colour.
            val negativeButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
            // For example, showDeleteTaskConfirmationDialog(fm, 7, l, true) selects mode 574,
            // which matches the first case here. Its negative "DELETE" button turns red, and
            // tapping it calls l.onDialogButtonClicked("DELETE", 7).
            when (dialogMode) {
                // Delete project and multi-task delete put DELETE on the negative positiveButton, so red
                // marks the destructive choice.
                DIALOG_MODE_SHOW_DELETE_PROJECT_CONFIRMATION, DIALOG_MODE_SHOW_DELETE_TASK_CONFIRMATION_MULTI_TASK -> {
                    // The mode that reaches this case is the same one that puts DELETE on the
                    // negative button in the build step above.
                    negativeButton.setTextColor(ContextCompat.getColor(negativeButton.context, R.color.fragmentDialogCustomAlert_colorButtonTextRed))
                }
                DIALOG_MODE_SHOW_DELETE_TASK_CONFIRMATION -> {
                    // The single-task mode gets the same red as the case above, in a separate
                    // branch.
                    negativeButton.setTextColor(ContextCompat.getColor(negativeButton.context, R.color.fragmentDialogCustomAlert_colorButtonTextRed))
                }
                else -> {
                    // Every other mode, including the OK-only fallback, uses the standard positiveButton
                    // colour.
                    negativeButton.setTextColor(ContextCompat.getColor(negativeButton.context, R.color.fragmentDialogCustomAlert_colorButtonText))
                }
            }

            // Bold is applied to the negative button in every mode, including modes that define
            // only a positive button.
            negativeButton.setTypeface(negativeButton.typeface, Typeface.BOLD)
        }

        // The DialogFragment machinery shows and owns this dialog; the fragment's dismiss() in
        // each callback closes it.
        return dialog
    }

    /**
     * Every public helper builds a new fragment, fills its arguments and shows it; none of them
     * reuses an existing instance except updateDialog.
     */
    companion object {

        /**
         * One tag is shared by every mode, so updateDialog can only tell these dialogs apart by
         * their type, not by their mode.
         */
        val TAG: String = DialogCustomAlert::class.java.simpleName

        /**
         * The keys are private, so only the helpers below write the arguments that onCreateDialog
         * reads.
         */
        private const val ARG_DIALOG_TITLE = "dialog_title"
        private const val ARG_DIALOG_MESSAGE = "dialog_message"
        private const val ARG_DIALOG_REQUEST_CODE = "dialog_request_code"
        private const val ARG_DIALOG_MODE = "dialog_mode"

        /**
         * These values need only be distinct from each other and from 0, the value getInt returns
         * for a missing mode key. The when statements compare against them directly.
         */
        private const val DIALOG_MODE_SHOW = 561
        private const val DIALOG_MODE_SHOW_WITH_YES_NO = 562
        private const val DIALOG_MODE_SHOW_REFRESH = 563
        private const val DIALOG_MODE_SHOW_UPDATE_REQUIRED = 564
        private const val DIALOG_MODE_SHOW_SUBSCRIPTION_EXPIRED = 565
        private const val DIALOG_MODE_SHOW_SESSION_EXPIRED = 566
        private const val DIALOG_MODE_SHOW_NETWORK_NOT_AVAILABLE = 567
        private const val DIALOG_MODE_SELECT_PROJECT_WARNING = 568
        private const val DIALOG_MODE_SHOW_INVALID_PASSCODE = 569
        private const val DIALOG_MODE_SHOW_ERROR_CONNECTING_TO_SERVER = 570
        private const val DIALOG_MODE_SHOW_WITH_SAVE = 571
        private const val DIALOG_MODE_SHOW_DELETE_PROJECT_CONFIRMATION = 572
        private const val DIALOG_MODE_SHOW_DELETE_TASK_CONFIRMATION = 573
        private const val DIALOG_MODE_SHOW_DELETE_TASK_CONFIRMATION_MULTI_TASK = 574
        private const val DIALOG_MODE_SHOW_WITH_CANCEL_SIGN_OUT = 575

        /**
         * No request code and no listener are set here, so clicks reach only a listener the base
         * class already holds, and requestCode keeps its inherited default.
         */
        fun show(supportFragmentManager: FragmentManager, title: String, message: String) {
            val frag = DialogCustomAlert()
            val bundle = Bundle()
            bundle.putString(ARG_DIALOG_TITLE, title)
            bundle.putString(ARG_DIALOG_MESSAGE, message)
            bundle.putInt(ARG_DIALOG_MODE, DIALOG_MODE_SHOW)
            frag.arguments = bundle
            frag.show(supportFragmentManager, TAG)

        }

        /**
         * The public title-and-message helpers each forward to the private six-argument show with
         * a fixed mode constant.
         */
        fun show(supportFragmentManager: FragmentManager, title: String, message: String, requestCode: Int, listener: FragmentDialogCustomListener) {
            DialogCustomAlert.show(supportFragmentManager, title, message, requestCode, DIALOG_MODE_SHOW, listener)
        }

        fun showWithYesNo(supportFragmentManager: FragmentManager, title: String, message: String, requestCode: Int, listener: FragmentDialogCustomListener) {
            DialogCustomAlert.show(supportFragmentManager, title, message, requestCode, DIALOG_MODE_SHOW_WITH_YES_NO, listener)
        }

        /**
         * Together with showWithYesNo, showWithSave and showRefresh, this uses the caller's title
         * and message. Only the button set and reported labels differ.
         */
        fun showWithCancelSignOut(supportFragmentManager: FragmentManager, title: String, message: String, requestCode: Int, listener: FragmentDialogCustomListener) {
            DialogCustomAlert.show(supportFragmentManager, title, message, requestCode, DIALOG_MODE_SHOW_WITH_CANCEL_SIGN_OUT, listener)
        }

        fun showWithSave(supportFragmentManager: FragmentManager, title: String, message: String, requestCode: Int, listener: FragmentDialogCustomListener) {
            DialogCustomAlert.show(supportFragmentManager, title, message, requestCode, DIALOG_MODE_SHOW_WITH_SAVE, listener)
        }

        fun showRefresh(supportFragmentManager: FragmentManager, title: String, message: String, requestCode: Int, listener: FragmentDialogCustomListener) {
            DialogCustomAlert.show(supportFragmentManager, title, message, requestCode, DIALOG_MODE_SHOW_REFRESH, listener)
        }

        // Yes/no dialog meant for a locally implemented listener
        fun showYesNoWithLocalListenerImplementation(supportFragmentManager: FragmentManager, title: String, message: String, requestCode: Int, listener: FragmentDialogCustomListener) {

            // Builds the bundle by hand instead of calling the private six-argument show. The
            // difference is that it passes false as the second argument when setting the listener.
            val frag = DialogCustomAlert()
            val bundle = Bundle()
            bundle.putString(ARG_DIALOG_TITLE, title)
            bundle.putString(ARG_DIALOG_MESSAGE, message)
            bundle.putInt(ARG_DIALOG_REQUEST_CODE, requestCode)
            bundle.putInt(ARG_DIALOG_MODE, DIALOG_MODE_SHOW_WITH_YES_NO)
            // The listener is attached before arguments and show(), in the same order as the
            // private helpers use.
            frag.setFragmentDialogCustomListener(listener, false)
            frag.arguments = bundle
            frag.show(supportFragmentManager, TAG)

        }

        /**
         * Fixed-text helpers take no title or message; the mode branch supplies both strings from
         * resources.
         */
        fun showUpdateRequiredDialog(supportFragmentManager: FragmentManager, requestCode: Int, listener: FragmentDialogCustomListener) {
            DialogCustomAlert.show(supportFragmentManager, requestCode, DIALOG_MODE_SHOW_UPDATE_REQUIRED, listener)
        }

        fun showSubscriptionExpiredDialog(supportFragmentManager: FragmentManager, requestCode: Int, listener: FragmentDialogCustomListener) {
            DialogCustomAlert.show(supportFragmentManager, requestCode, DIALOG_MODE_SHOW_SUBSCRIPTION_EXPIRED, listener)
        }

        fun showSessionExpiredDialog(supportFragmentManager: FragmentManager, requestCode: Int, listener: FragmentDialogCustomListener) {
            DialogCustomAlert.show(supportFragmentManager, requestCode, DIALOG_MODE_SHOW_SESSION_EXPIRED, listener)
        }

        fun showNetworkNotAvailableDialog(supportFragmentManager: FragmentManager, requestCode: Int, listener: FragmentDialogCustomListener) {
            DialogCustomAlert.show(supportFragmentManager, requestCode, DIALOG_MODE_SHOW_NETWORK_NOT_AVAILABLE, listener)
        }

        fun showInvalidPasscodeDialog(supportFragmentManager: FragmentManager, requestCode: Int, listener: FragmentDialogCustomListener) {
            DialogCustomAlert.show(supportFragmentManager, requestCode, DIALOG_MODE_SHOW_INVALID_PASSCODE, listener)
        }

        fun showErrorConnectingToServerDialog(supportFragmentManager: FragmentManager, requestCode: Int, listener: FragmentDialogCustomListener) {
            DialogCustomAlert.show(supportFragmentManager, requestCode, DIALOG_MODE_SHOW_ERROR_CONNECTING_TO_SERVER, listener)
        }

        fun showSelectProjectWarningDialog(supportFragmentManager: FragmentManager, requestCode: Int, listener: FragmentDialogCustomListener) {
            DialogCustomAlert.show(supportFragmentManager, requestCode, DIALOG_MODE_SELECT_PROJECT_WARNING, listener)
        }

        fun showDeleteProjectConfirmationDialog(supportFragmentManager: FragmentManager, requestCode: Int, listener: FragmentDialogCustomListener) {
            DialogCustomAlert.show(supportFragmentManager, requestCode, DIALOG_MODE_SHOW_DELETE_PROJECT_CONFIRMATION, listener)
        }

        fun showDeleteTaskConfirmationDialog(supportFragmentManager: FragmentManager, requestCode: Int, listener: FragmentDialogCustomListener, hasMultipleTasks: Boolean = false) {
            // hasMultipleTasks defaults to false, so callers that omit it get the singular-title
            // delete mode.
            val dialogMode = if (hasMultipleTasks) DIALOG_MODE_SHOW_DELETE_TASK_CONFIRMATION_MULTI_TASK else DIALOG_MODE_SHOW_DELETE_TASK_CONFIRMATION
            DialogCustomAlert.show(supportFragmentManager, requestCode, dialogMode, listener)
        }

        /**
         * The listener setter is called with one argument here, while the mode-only overload below
         * and the local-listener helper pass false as a second argument.
         */
        private fun show(supportFragmentManager: FragmentManager, title: String, message: String, requestCode: Int, dialogMode: Int, listener: FragmentDialogCustomListener) {
            val frag = DialogCustomAlert()
            val bundle = Bundle()
            bundle.putString(ARG_DIALOG_TITLE, title)
            bundle.putString(ARG_DIALOG_MESSAGE, message)
            bundle.putInt(ARG_DIALOG_MODE, dialogMode)
            bundle.putInt(ARG_DIALOG_REQUEST_CODE, requestCode) // pass request code to onDialogListener so it knows what requested this dialog
            frag.setFragmentDialogCustomListener(listener)
            // Arguments must be attached before show() because onCreateDialog reads title,
            // message, request code and mode from them.
            frag.arguments = bundle
            frag.show(supportFragmentManager, TAG)
        }

        /**
         * Only request code and mode go into the bundle. The title and message therefore fall back
         * to the default error text until the mode branch replaces them.
         */
        private fun show(supportFragmentManager: FragmentManager, requestCode: Int, dialogMode: Int, listener: FragmentDialogCustomListener) {

            val frag = DialogCustomAlert()

            val bundle = Bundle()
            bundle.putInt(ARG_DIALOG_REQUEST_CODE, requestCode) // pass request code to onDialogListener so it knows what requested this dialog
            bundle.putInt(ARG_DIALOG_MODE, dialogMode)
            frag.setFragmentDialogCustomListener(listener, false)
            frag.arguments = bundle
            frag.show(supportFragmentManager, TAG)

        }

        // Points an already shown dialog (if it exists) at a new listener
        fun updateDialog(supportFragmentManager: FragmentManager, listener: FragmentDialogCustomListener) {
            // Looks up by the shared TAG. If no fragment with that tag is present, the lookup
            // returns null and nothing happens.
            val frag = supportFragmentManager.findFragmentByTag(TAG)
            // A fragment that is no longer added, or some other fragment type under the same tag,
            // is ignored and keeps its old state.
            if (frag != null && frag.isAdded && frag is DialogCustomAlert) {

                // The dialog already exists so just swap the listener
                frag.setFragmentDialogCustomListener(listener)

            }
        }
    }
}
