/*
 * Shows a full-screen dialog that displays a piece of clipped text and cannot be cancelled by back
 * or outside taps; only its cancel row closes it. The companion show() hands the text over before
 * the fragment is shown. The text is kept in mClippedText across recreation via the instance-state
 * Bundle and is put into the TextView in onViewCreated.
 */
package com.melvivik.writer.base.view.dialog.note

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.melvivik.writer.base.R
import com.melvivik.writer.base.tool.analytics.EventLogger

class DialogViewClippedText : DialogFragment() {

    /**
     * Held in this field and saved to the instance state Bundle, so a fragment recreated by the
     * system gets it back in onCreate.
     */
    private var mClippedText: String? = null

    private fun setClippedText(clippedText: String?) {
        this.mClippedText = clippedText
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restoring here, before onCreateView, means onViewCreated sees the saved text after the
        // system recreates the fragment.
        if (savedInstanceState != null) mClippedText = savedInstanceState.getString(KEY_CLIPPED_TEXT)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_DefaultDialogTheme)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_CLIPPED_TEXT, mClippedText)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_view_clipped_text, container)
        // Back presses and outside taps are ignored, leaving the cancel row as the only way to
        // close the dialog.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When the text is null, the TextView keeps whatever text the layout gives it.
        if(mClippedText != null) {
            requireView().findViewById<TextView>(R.id.dialogViewClippedText_clippedTextView).text = mClippedText
        }

        requireView().findViewById<LinearLayout>(R.id.dialogViewClippedText_cancelButtonLinearLayout)
                .setOnClickListener { dismiss() }
    }

    override fun onResume() {
        super.onResume()

        val tracker = EventLogger.getInstance(requireContext())
        tracker.pushScreenViewEvent(requireActivity(), TAG, "Projects: Note Clipper")
    }

    companion object {

        private val TAG = DialogViewClippedText::class.java.simpleName
        private const val KEY_CLIPPED_TEXT = "clippedText"

        /**
         * The text is set before show(), so it is in place by the time onViewCreated runs. A null
         * value is accepted and leaves the layout's text unchanged.
         */
        fun show(supportFragmentManager: FragmentManager, clippedText: String?) {

            val dialogViewClippedText = DialogViewClippedText()
            dialogViewClippedText.setClippedText(clippedText)
            dialogViewClippedText.show(supportFragmentManager, TAG)
        }
    }
}
