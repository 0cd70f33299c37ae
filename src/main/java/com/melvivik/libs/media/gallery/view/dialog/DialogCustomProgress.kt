/*
 * Shows a message-only progress dialog whose back key press is consumed, keeping one instance per
 * FragmentManager under TAG. showCustomDialog either updates the fragment already found under TAG
 * or creates one with the message stored in a field before show. onViewCreated then takes the text
 * from saved state, that field or a default string, in that order, and hides the text view when
 * the text is empty. hideCustomDialog dismisses and removes the fragment, allowing state loss.
 */
package com.melvivik.libs.media.gallery.view.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.melvivik.libs.media.gallery.R

// Custom dialog class is used for displaying the custom progress bar
internal class DialogCustomProgress : DialogFragment() {

    private var mProgressMessage: String? = null
    private var mTextViewMessage: TextView? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_custom_progress, container)
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        // requestFeature has to precede the window receiving its content, so it is requested while
        // the view is still being built.
        dialog?.window?.requestFeature(Window.FEATURE_NO_TITLE)

        // Swallow the back key so the progress dialog can't be dismissed by the user.
        dialog?.setOnKeyListener(object : DialogInterface.OnKeyListener {

            override fun onKey(dialogInterface: DialogInterface?, keyCode: Int,  event: KeyEvent?) : Boolean {

                var isKeyHandled = false

                // Only BACK is consumed; every other key returns false and gets the dialog's
                // normal handling.
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> isKeyHandled = true
                }

                return isKeyHandled
            }
        })

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mTextViewMessage = view.findViewById<View>(R.id.dialogCustomProgress_textView) as TextView

        // Saved state overrides the field, since a recreated instance has only what
        // onSaveInstanceState stored.
        savedInstanceState?.let {
            mProgressMessage = it.getString(KEY_LOADING_MESSAGE)
        }

        // Null falls back to the default text, but an empty string is kept: showCustomDialog(fm,
        // "") leaves mProgressMessage as "", and the branch below hides the text view.
        if (mProgressMessage == null) {
            mProgressMessage = getString(R.string.dialogCustomProgress_defaultLoadingText)
        }

        mProgressMessage.let {
            if (it.isNullOrEmpty()) {
                mTextViewMessage?.visibility = View.GONE
            } else {
                mTextViewMessage?.visibility = View.VISIBLE
                mTextViewMessage?.text = mProgressMessage
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores the current message, including any later updateProgressMessage change, for the
        // saved-state read in onViewCreated.
        outState.putString(KEY_LOADING_MESSAGE,mProgressMessage)
        super.onSaveInstanceState(outState)
    }

    /**
     * Only stores the value, which reaches the screen in onViewCreated, so it has to be called
     * before show.
     */
    private fun setProgressMessage(progressMessage: String?) {
        mProgressMessage = progressMessage
    }

    private fun updateProgressMessage(progressMessage: String) {
        mProgressMessage = progressMessage
        // mTextViewMessage is null until onViewCreated runs; in that case only the field changes,
        // and onViewCreated displays it later.
        mTextViewMessage?.text = mProgressMessage
        mTextViewMessage?.visibility = if (progressMessage.isEmpty()) View.GONE else View.VISIBLE
    }


    companion object {
        // Tag associated with the created dialog.
        val TAG: String = DialogCustomProgress::class.java.simpleName

        // Constant is used as a bundle key for save instance state
        private const val KEY_LOADING_MESSAGE = "custom_progress_key_loading_message"

        // Show the dialog, or update the message of the one already shown in "fragmentManager".
        fun showCustomDialog(fragmentManager: FragmentManager, progressMessage: String) {

            val fragment = fragmentManager.findFragmentByTag(TAG)

            // A found instance is updated in place rather than adding a second dialog under the
            // same tag.
            if (fragment is DialogCustomProgress) {
                fragment.updateProgressMessage(progressMessage)
            } else {
                val fragmentDialogCustomProgress = DialogCustomProgress()
                fragmentDialogCustomProgress.setProgressMessage(progressMessage)
                fragmentDialogCustomProgress.show(fragmentManager, TAG)
            }
        }

        // Hide the dialog and remove the fragment from fragmentManger.
        fun hideCustomDialog(fragmentManager: FragmentManager) {

            val fragment = fragmentManager.findFragmentByTag(TAG)

            if (fragment is DialogCustomProgress) {
                // The state-loss variants let hiding go ahead even after the host has saved its
                // state; any failure of the explicit remove below is only logged.
                fragment.dismissAllowingStateLoss()

                try {
                    fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                } catch (exception : Exception) {
                    Log.d(TAG, "Exception Occurred while removing the fragment ${exception.message}")
                }
            }
        }
    }
}
