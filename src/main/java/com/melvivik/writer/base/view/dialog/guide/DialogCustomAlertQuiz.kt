/*
 * Builds a non-cancellable alert dialog whose layout depends on the "dialog_mode" argument. In
 * quiz-exit mode it shows fixed quiz texts with CANCEL and EXIT buttons, and otherwise it shows
 * the title and message arguments with a single OK button. Each button passes its label and
 * requestCode to mListener, clears sListenerNeeded, and dismisses. showExitQuizDialog creates and
 * shows the dialog under TAG, and updateDialog finds an added instance by that tag to attach a new
 * listener.
 */
package com.melvivik.writer.base.view.dialog.guide

import android.app.AlertDialog
import android.app.Dialog
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import com.melvivik.writer.base.R
import com.melvivik.writer.base.view.dialog.DialogCustomAlertBase

class DialogCustomAlertQuiz : DialogCustomAlertBase() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // A missing key falls back to the default error text, but missing arguments leave the
        // title null.
        val title = arguments?.getString("dialog_title",
                getString(R.string.dialogCustom_ErrorMessageDefaultText))
        val message = arguments?.getString("dialog_message",
                getString(R.string.dialogCustom_ErrorMessageDefaultText))
        // Without arguments or the key, the requestCode from the base class is kept.
        requestCode = arguments?.getInt("dialog_request_code", requestCode) ?: requestCode
        // The result is 0 when the key is absent and null when there are no arguments, and neither
        // matches quiz-exit mode.
        val fragmentDialogMode: Int? = arguments?.getInt("dialog_mode")

        val builder: AlertDialog.Builder

        builder = AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)

        // The fixed quiz texts override the title and message set above.
        if (fragmentDialogMode == KEY_ARG_DIALOG_MODE_QUIZ_EXIT) {
            builder.setTitle(getString(R.string.dialogQuizExit_Title))
            builder.setMessage(getString(R.string.dialogQuizExit_Message))

            // In this mode the positive slot carries the cancel label and the negative slot
            // carries the exit label.
            builder.setPositiveButton(R.string.dialogCustomProgress_cancelText) { _, _ ->
                Log.d(TAG, "FragmentDialogCustom CANCEL button clicked")
                mListener?.onDialogButtonClicked("CANCEL", requestCode)
                sListenerNeeded = false
                dismiss()
            }
            builder.setNegativeButton(R.string.dialogCustomProgress_exitText) { _, _ ->
                Log.d(TAG, "FragmentDialogCustom EXIT button clicked")
                mListener?.onDialogButtonClicked("EXIT", requestCode)
                sListenerNeeded = false
                dismiss()
            }
        } else {
            builder.setPositiveButton(android.R.string.ok) { _, _ ->
                Log.d(TAG, "FragmentDialogCustom OK button clicked")
                mListener?.onDialogButtonClicked("OK", requestCode)
                sListenerNeeded = false
                dismiss()
            }
        }

        // The back key is consumed so it cannot close the dialog, and other keys pass through.
        builder.setOnKeyListener({ _, keyCode, _ -> keyCode == KeyEvent.KEYCODE_BACK })

        val dialog = builder.create()
        // Cancelation is disabled again on the built dialog, together with outside touches.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        // Button styling waits for the show listener because the buttons are only available once
        // the dialog is shown.
        dialog.setOnShowListener({
            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton.setTextColor(ContextCompat.getColor(positiveButton.context, R.color.fragmentDialogCustomAlert_colorButtonText))
            positiveButton.setTypeface(positiveButton.typeface, Typeface.BOLD)
            val negativeButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
            if (fragmentDialogMode != KEY_ARG_DIALOG_MODE_QUIZ_EXIT) {
                negativeButton.setTextColor(ContextCompat.getColor(negativeButton.context, R.color.fragmentDialogCustomAlert_colorButtonText))
            } else {
                // In quiz-exit mode the negative (exit) button gets the red text colour.
                negativeButton.setTextColor(ContextCompat.getColor(negativeButton.context, R.color.fragmentDialogCustomAlert_colorButtonTextRed))
            }
            negativeButton.setTypeface(negativeButton.typeface, Typeface.BOLD)
        })

        return dialog
    }

    companion object {

        val TAG = DialogCustomAlertQuiz::class.java.simpleName

        /**
         * Only this value selects the quiz-exit layout, and any other mode gets the OK layout.
         */
        private val KEY_ARG_DIALOG_MODE_QUIZ_EXIT = 661

        fun showExitQuizDialog(fragmentManager: FragmentManager,
                               requestCode: Int,
                               listener: DialogCustomAlertBase.FragmentDialogCustomListener) {

            val fragmentDialogCustomAlertQuiz = DialogCustomAlertQuiz()

            val args = Bundle()
            args.putInt("dialog_request_code", requestCode)
            args.putInt("dialog_mode", KEY_ARG_DIALOG_MODE_QUIZ_EXIT)
            // The listener is set directly on the instance rather than placed in the arguments
            // bundle, and updateDialog can attach it again later.
            fragmentDialogCustomAlertQuiz.setFragmentDialogCustomListener(listener)

            fragmentDialogCustomAlertQuiz.arguments = args
            fragmentDialogCustomAlertQuiz.show(fragmentManager, DialogCustomAlertQuiz.TAG)

        }

        fun updateDialog(fragmentManager: FragmentManager, listener: DialogCustomAlertBase.FragmentDialogCustomListener) {
            val fragment = fragmentManager.findFragmentByTag(DialogCustomAlertQuiz.TAG)
            // This does nothing unless a fragment with this tag is added and is of this type.
            if (fragment != null && fragment.isAdded && fragment is DialogCustomAlertQuiz) {
                fragment.setFragmentDialogCustomListener(listener)
            }
        }

    }

}
