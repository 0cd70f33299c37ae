package com.melvivik.writer.base.view.dialog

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
import com.melvivik.writer.base.R

/**
 * Fragment is used on its own. It is not used in a stack of fragments displayed on screen.
 */
class DialogCustomProgress : DialogFragment() {

    companion object {
        val TAG = DialogCustomProgress::class.java.simpleName

        const val TAG_CUSTOM_PROGRESS_AUTHENTICATING = "custom_progress_tag_authenticating";
        const val TAG_CUSTOM_REVIEW_LOADING = "custom_progress_tag_review_loading";

        /**
         * create a new instance of progress dialog.
         * @param progressMessage Provide the message that needs to be shown.
         */
        fun newInstance(progressMessage: String): DialogCustomProgress {
            val progress = DialogCustomProgress()
            progress.setProgressMessage(progressMessage);
            return progress
        }

        /**
         * Use this to show a custom progress overlay on the top.
         * If the overlay is already shown, only its message is updated.
         * @param fragmentManager
         * @param progressMessage the message that needs to be shown.
         */
        fun showCustomDialog(fragmentManager: FragmentManager, progressMessage: String) {
            // The lookup by TAG keeps one progress overlay per FragmentManager. A repeated call
            // updates the message instead of stacking another dialog.
            val currentVisibleFragment = fragmentManager.findFragmentByTag(DialogCustomProgress.TAG);
            if (currentVisibleFragment is DialogCustomProgress) {
                currentVisibleFragment.updateProgressMessage(progressMessage);
            } else {
                // showNow adds the dialog at once, so a repeated call finds it by TAG. Inside a
                // running transaction showNow is refused, and show() adds it with the next commit.
                // Both throw when the host's state is already saved. The error is only logged, so
                // the caller gets no dialog and no exception.
                try {
                    try {
                        DialogCustomProgress.newInstance(progressMessage).showNow(fragmentManager, DialogCustomProgress.TAG)
                    } catch (e: IllegalStateException) {
                        DialogCustomProgress.newInstance(progressMessage).show(fragmentManager, DialogCustomProgress.TAG)
                    }
                } catch (e: Exception) {
                    Log.d(TAG, "Exception Occurred while showing dialog: " + e.message);
                }
            }
        }

        /**
         * Use this to hide the currently displayed overlay progress view
         */
        fun hideCustomDialog(fragmentManager: FragmentManager) {
            val currentVisibleFragment = fragmentManager.findFragmentByTag(DialogCustomProgress.TAG);
            if (currentVisibleFragment is DialogCustomProgress) {
                currentVisibleFragment.dismissAllowingStateLoss();
                //this may throw an exception of UI is in the process of destruction
                try {
                    // Removing the fragment explicitly with commitAllowingStateLoss lets it go
                    // even after state was saved. Any failure is logged and ignored.
                    fragmentManager.beginTransaction().remove(currentVisibleFragment).commitAllowingStateLoss();
                } catch (exception: Exception) {
                    Log.d(TAG, "Exception Occurred while removing the fragment " + exception.message);
                }
            }
        }

        private const val KEY_LOADING_MESSAGE = "custom_progress_key_loading_message";

    }

    private var mProgressMessage: String? = null;

    private var mTextViewMessage: TextView? = null;

    /**
     * Used before the view exists. onViewCreated applies the stored message.
     */
    private fun setProgressMessage(progressMessage: String) {
        this.mProgressMessage = progressMessage;
    }

    private fun updateProgressMessage(progressMessage: String) {
        this.mProgressMessage = progressMessage;
        // Before the view is created this only stores the message, and onViewCreated shows it
        // later.
        mTextViewMessage?.setText(this.mProgressMessage);
        mTextViewMessage?.setVisibility(if (progressMessage.isEmpty()) View.GONE else View.VISIBLE);
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_custom_progress, container);
        getDialog()?.setCancelable(false);
        getDialog()?.setCanceledOnTouchOutside(false);
        getDialog()?.window?.requestFeature(Window.FEATURE_NO_TITLE);
        // Returning true for BACK consumes it. Together with setCancelable(false), only
        // hideCustomDialog can close the overlay. Other keys pass through.
        getDialog()?.setOnKeyListener(DialogInterface.OnKeyListener { arg0, keyCode, event ->
            //ignore back here.
            keyCode == KeyEvent.KEYCODE_BACK;
        })
        return rootView;
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState);
        mTextViewMessage = view.findViewById(R.id.dialogCustomProgress_textView) as TextView;

        //restore the message after a configuration change
        if (null != savedInstanceState) {
            // The saved value replaces the one set at creation. It is null if the key is missing,
            // and the default below then applies.
            mProgressMessage = savedInstanceState.getString(KEY_LOADING_MESSAGE);
        }

        // Null means no message was given, so the default text is used. An explicit empty string
        // instead hides the text view.
        if (null == mProgressMessage) {
            mProgressMessage = getString(R.string.dialogCustomProgress_defaultLoadingText);
        }

        if (mProgressMessage.isNullOrEmpty()) {
            //hide the textView
            mTextViewMessage?.setVisibility(View.GONE);
        } else {
            //show the textview
            mTextViewMessage?.setVisibility(View.VISIBLE);
            mTextViewMessage?.setText(mProgressMessage);
        }


    }

    //keep the progress message for the Dialog fragment. This is useful when the orientation changes.
    override fun onSaveInstanceState(outState: Bundle) {
        //write the progress message here so that the configuration changes can retain that
        outState.putString(KEY_LOADING_MESSAGE, mProgressMessage);
        super.onSaveInstanceState(outState)
    }
}
