/*
 * Builds an alert dialog from a fragment arguments bundle in one of two modes: a single OK button
 * that only dismisses, or YES/NO buttons that report the choice and a caller-supplied request code
 * to a listener. The companion's show and showWithYesNo fill the bundle and show the fragment
 * under TAG, and onCreateDialog later reads the same keys back. showWithYesNo sets the listener
 * before show, so onAttach keeps it. When no listener was set, onAttach falls back to the host
 * context if it implements the listener interface, and onDetach clears it.
 */
package com.melvivik.libs.media.gallery.view.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.melvivik.libs.media.gallery.R

/**
 * This class is used to show the Custom Dialog with Ok and Yes/No (2 popups) options.
 */
internal class DialogCustomAlert : DialogFragment() {

    /**
     * Held only in memory and not stored in the arguments, so a recreated instance gets a listener
     * only through the onAttach fallback.
     */
    private var mListener: FragmentDialogCustomListener? = null
    /**
     * Stays -1 when no code was given, as with show, which never stores one.
     */
    private var requestCode: Int = -1

    interface FragmentDialogCustomListener {
        fun onDialogButtonClicked(buttonWhich: String, requestCode: Int)
    }

    // Used to attach the listener to get call backs.
    fun setFragmentDialogCustomListener(listener: FragmentDialogCustomListener) {
        this.mListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val titleString = arguments?.getString(KEY_ARG_DIALOG_TITLE)
        val messageString = arguments?.getString(KEY_ARG_DIALOG_MESSAGE)
        // Kept in a field so the button handlers, which run later, report this same value; missing
        // arguments give -1.
        requestCode = arguments?.getInt(KEY_ARG_DIALOG_REQ_CODE, -1) ?: -1
        // getInt yields 0 for a missing key, and the whole value is null without arguments;
        // neither matches a known mode, so no buttons are added.
        val mode: Int? = arguments?.getInt(KEY_ARG_DIALOG_MODE)
        val builder = AlertDialog.Builder(activity).setTitle(titleString).setMessage(messageString)
        if (mode == KEY_ARG_DIALOG_MODE_OK) {
            // OK mode never calls the listener, even when one came from onAttach.
            builder.setPositiveButton(android.R.string.ok) { _, _ ->
                Log.d(TAG, "DialogCustomAlert OK button clicked")
                dismiss()
            }
        } else if (mode == KEY_ARG_DIALOG_MODE_YES_NO) {
            builder.setPositiveButton(R.string.dialogCustomAlert_yesText) { _, _ ->
                Log.d(TAG, "FragmentDialogCustom YES button clicked")
                // With no listener the click only dismisses the dialog.
                mListener?.onDialogButtonClicked(DIALOG_BUTTON_YES, requestCode)
                dismiss()
            }.setNegativeButton(R.string.dialogCustomAlert_noText) { _, _ ->
                Log.d(TAG, "FragmentDialogCustom NO button clicked")
                mListener?.onDialogButtonClicked(DIALOG_BUTTON_NO, requestCode)
                dismiss()
            }
        }
        val dialog = builder.create()
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        // Buttons are styled in the show callback because AlertDialog creates its button views
        // only once the dialog is shown; before that getButton returns null.
        dialog.setOnShowListener { dialogInterface ->
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).let {
                val positiveButtonColor = ContextCompat.getColor(it.context, R.color.fragmentDialogCustomAlert_colorButtonText)
                it.setTextColor(positiveButtonColor)
                it.setTypeface(it.typeface, Typeface.BOLD)
            }
            dialog.getButton(AlertDialog.BUTTON_NEGATIVE).let {
                val positiveButtonColor = ContextCompat.getColor(it.context, R.color.fragmentDialogCustomAlert_colorButtonText)
                it.setTextColor(positiveButtonColor)
                it.setTypeface(it.typeface, Typeface.BOLD)
            }
        }
        return dialog
    }

    /**
     * Attach the hosting context as the listener when none was set and it implements the listener interface.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A listener set before show, as showWithYesNo does, takes precedence over the host
        // context.
        if (mListener == null && context is FragmentDialogCustomListener) {
            mListener = context
        } else if (mListener == null) {
            // Only logged: the dialog still shows, but YES/NO clicks then reach no one.
            Log.d(TAG, "$context does not implement FragmentDialogCustomListener")
        }
    }

    override fun onDetach() {
        // Cleared so no clicks are reported after detach; a later onAttach can supply a listener
        // again.
        mListener = null
        super.onDetach()
    }

    companion object {

        // Tag associated with the created dialog.
        val TAG = DialogCustomAlert::class.java.simpleName

        // Buttons
        const val DIALOG_BUTTON_YES = "YES"
        const val DIALOG_BUTTON_NO = "NO"

        // Keys for the dialog mode,title and for the message text.
        private const val KEY_ARG_DIALOG_MODE = "dialog_mode"
        private const val KEY_ARG_DIALOG_REQ_CODE = "dialog_request_code"
        private const val KEY_ARG_DIALOG_TITLE = "dialog_title"
        private const val KEY_ARG_DIALOG_MESSAGE = "dialog_message"

        // Supported dialog mode.
        private const val KEY_ARG_DIALOG_MODE_OK = 561
        /**
         * Mode values are only compared for equality in onCreateDialog.
         */
        private const val KEY_ARG_DIALOG_MODE_YES_NO = 562

        /**
         * Used to show alert dialog with given message and ok button.
         */
        fun show(fragmentManager: FragmentManager, title: String, message: String) {
            val fragmentDialogCustom = DialogCustomAlert()
            val bundle = Bundle()
            bundle.putString(KEY_ARG_DIALOG_TITLE, title)
            bundle.putString(KEY_ARG_DIALOG_MESSAGE, message)
            bundle.putInt(KEY_ARG_DIALOG_MODE, KEY_ARG_DIALOG_MODE_OK)
            // Title, message and mode travel in the arguments rather than in fields because the
            // framework keeps the arguments bundle when it recreates the fragment.
            fragmentDialogCustom.arguments = bundle
            fragmentDialogCustom.show(fragmentManager, TAG)
        }

        /**
         * Show alert dialog with given message, YES/NO button visibility.
         */
        fun showWithYesNo(fragmentManager: FragmentManager, title: String, message: String, requestCode: Int, listener: FragmentDialogCustomListener) {
             val fragmentDialogCustom = DialogCustomAlert()
            val bundle = Bundle()
            bundle.putString(KEY_ARG_DIALOG_TITLE, title)
            bundle.putString(KEY_ARG_DIALOG_MESSAGE, message)
            bundle.putInt(KEY_ARG_DIALOG_REQ_CODE, requestCode)
            bundle.putInt(KEY_ARG_DIALOG_MODE, KEY_ARG_DIALOG_MODE_YES_NO)
            // Set before show so it is already in place when onAttach runs and is not replaced by
            // the host context.
            fragmentDialogCustom.setFragmentDialogCustomListener(listener)
            fragmentDialogCustom.arguments = bundle
            fragmentDialogCustom.show(fragmentManager, TAG)
        }
    }
}
