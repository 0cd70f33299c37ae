/*
 * Shows a modal dialog that asks for an email address and returns the result to the hosting
 * activity. The companion's show method does nothing while a fragment with this class's tag is
 * already added. onCreateDialog builds an AlertDialog and installs the Save handler once the
 * dialog is shown, so a failed check keeps the dialog open, while Cancel reports back without an
 * address. The host gets its callbacks through the listener interface it must implement; the
 * listener is captured in onAttach and cleared in onDetach. Validation runs on every text change
 * through EmailTextWatcher and again on Save, and both put the same error message on the input
 * layout.
 */
package com.melvivik.writer.base.view.dialog.project

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Typeface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.bl.EmailValidator

class DialogAddEmailAlert: DialogFragment() {

    /**
     * Set to the host activity in onAttach and cleared in onDetach; both button handlers skip the
     * callback while it is null.
     */
    private var mListener: FragmentDialogAddEmailAlertListener? = null

    /**
     * Both views are found in onCreateDialog from the inflated layout; they are read by
     * isValidated and passed to the text watcher.
     */
    private var mEmailEditText: TextInputEditText? = null
    private var mEmailTextInputLayout: TextInputLayout? = null

    interface FragmentDialogAddEmailAlertListener {
        fun onDialogButtonClicked(buttonWhich: String, emailAddress: String?)
    }

    companion object {

        /**
         * Sent as the first callback argument; SAVE comes with the typed address, CANCEL always
         * with null.
         */
        const val DIALOG_BUTTON_SAVE = "SAVE"
        const val DIALOG_BUTTON_CANCEL = "CANCEL"

        /**
         * Also used as the fragment tag that show and isVisible use to find an existing instance.
         */
        private val TAG: String = DialogAddEmailAlert::class.java.simpleName

        fun show(supportFragmentManager: FragmentManager) {

            // Stops a second copy from stacking on top, for example after a double tap, while one
            // is still added.
            if (isVisible(supportFragmentManager)) {
                return
            }

            // create new DialogAddEmailAlert instance
            val alertDialog = DialogAddEmailAlert()

            // show dialog fragment
            alertDialog.show(supportFragmentManager, TAG)
        }

        private fun isVisible(supportFragmentManager: FragmentManager): Boolean {

            val dialogAddEmailAlert = supportFragmentManager.findFragmentByTag(TAG)
            // A fragment that is found by tag but is no longer added does not block a new show.
            return dialogAddEmailAlert != null && dialogAddEmailAlert.isAdded
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val titleText = getString(R.string.dialogAddEmailAlert_titleText)
        val messageText = getString(R.string.dialogAddEmailAlert_messageText)

        // get view for inflating the dialog layout
        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_add_email_alert, null)

        // create alert dialog builder and configure dialog window settings
        val dialogBuilder = AlertDialog.Builder(activity)
                .setTitle(titleText)
                .setMessage(messageText)
                .setView(view)
                .setPositiveButton(R.string.dialogAlert_saveButtonText, null)
                .setNegativeButton(R.string.dialogAlert_cancelButtonText, object : DialogInterface.OnClickListener {
                    // Cancel uses the builder's listener, so it closes the dialog without
                    // validation and reports CANCEL with a null address.
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        Log.d(TAG, "DialogAddEmailAlert Cancel button clicked")
                        if (null != mListener) {
                            if (null != mListener) {
                                mListener!!.onDialogButtonClicked(DIALOG_BUTTON_CANCEL, null)
                            }
                        }
                        dismiss()
                    }
                })

        // get alert dialog form text field components
        mEmailEditText = view.findViewById(R.id.dialogAddEmailAlert_TextInputEditText) as TextInputEditText
        mEmailTextInputLayout = view.findViewById(R.id.dialogAddEmailAlert_TextInputLayout) as TextInputLayout

        // get dialog
        val dialog = dialogBuilder.create()

        // configure dialog
        dialog.setCancelable(false)
        // With both flags false, the back key and touches outside do not close the dialog, so the
        // two buttons are the only exits.
        dialog.setCanceledOnTouchOutside(false)

        // The dialog's buttons can only be fetched once it is shown, so button styling and the
        // Save handler are set up here.
        dialog.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialogInterface: DialogInterface?) {

                // configure input text field
                if (mEmailEditText != null) {
                    // The error then updates while the user types, not only when Save is pressed.
                    mEmailEditText!!.addTextChangedListener(EmailTextWatcher(dialog.context, mEmailEditText, mEmailTextInputLayout))
                }

                // get dialog positive button
                val saveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE) as Button

                // change default button font type
                saveButton.setTextColor(ContextCompat.getColor(saveButton.context, R.color.fragmentDialogCustomAlert_colorButtonText))
                saveButton.setTypeface(saveButton.typeface, Typeface.BOLD)

                // configure button onClick event
                saveButton.setOnClickListener(object : View.OnClickListener {
                    // Setting this listener directly on the button bypasses the dialog's automatic
                    // dismiss, so the dialog closes only when isValidated returns true.
                    override fun onClick(v: View?) {
                        Log.d(TAG, "DialogAddEmailAlert Save button clicked")
                        if (isValidated()) {
                            if (null != mListener) {
                                if (null != mListener) {
                                    // The text is passed exactly as typed, with no trimming.
                                    mListener!!.onDialogButtonClicked(DIALOG_BUTTON_SAVE, mEmailEditText?.getText()?.toString())
                                }
                            }
                            dialog.dismiss()
                        }
                    }
                })

                // get dialog negative button
                val cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE) as Button

                // change default button font type
                cancelButton.setTextColor(ContextCompat.getColor(cancelButton.context, R.color.fragmentDialogCustomAlert_colorButtonText))
                cancelButton.setTypeface(cancelButton.typeface, Typeface.BOLD)
            }
        })

        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The check is made against the attaching context, so the host must be the activity itself
        // and not a parent fragment.
        if (context !is FragmentDialogAddEmailAlertListener) {
            throw RuntimeException(context.toString() + " must implement FragmentDialogAddEmailAlertListener")
        }
        mListener = context
    }

    override fun onDetach() {
        mListener = null
        super.onDetach()
    }

    /**
     * An empty field and text rejected by EmailValidator set the same error and return false; a
     * passing check clears the error. For example, an empty field has length 0, so the error is
     * shown and Save does nothing.
     */
    private fun isValidated(): Boolean {

        if (mEmailEditText!!.getText()!!.length == 0) {
            mEmailTextInputLayout?.setError(getString(R.string.activityProjectEditBase_emailVerificationErrorText))
            return false
        }

        // Only non-empty text reaches the validator.
        if (mEmailEditText!!.getText()!!.length > 0) {
            val emailValidator = EmailValidator.getEmailValidator()
            if (!emailValidator?.validate(mEmailEditText?.getText()?.toString()!!)!!) {
                mEmailTextInputLayout?.setError(context?.getString(R.string.activityProjectEditBase_emailVerificationErrorText))
                return false
            }
        }

        mEmailTextInputLayout?.setError(null)
        return true
    }

    /**
     * A nested class without access to the fragment, so it receives the context and views through
     * its constructor.
     */
    class EmailTextWatcher (val context: Context, val editText: TextInputEditText?, val inputLayout: TextInputLayout?): TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

        }

        /**
         * Runs the check after every edit, including a deletion that empties the field, which
         * shows the error at once.
         */
        override fun afterTextChanged(editable: Editable?) {
            isValidated()
        }

        /**
         * Repeats the fragment's check but takes the message from the passed context;
         * afterTextChanged ignores the result and uses only the error it sets.
         */
        private fun isValidated(): Boolean {

            if (editText!!.getText()!!.length == 0) {
                inputLayout?.setError(context.getString(R.string.activityProjectEditBase_emailVerificationErrorText))
                return false
            }

            if (editText!!.getText()!!.length > 0) {
                val emailValidator = EmailValidator.getEmailValidator()
                if (!emailValidator?.validate(editText!!.getText()?.toString()!!)!!) {
                    inputLayout?.setError(context.getString(R.string.activityProjectEditBase_emailVerificationErrorText))
                    return false
                }
            }

            inputLayout?.setError(null)
            return true
        }
    }
}
