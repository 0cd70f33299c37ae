/*
 * Builds and shows a transient bottom bar whose content is inflated from custom_snack_bar and
 * attached to a parent found by walking up from a given view. The companion's show calls make,
 * which finds the parent, inflates the layout, sets the duration and the message, and then sets
 * the listener and the close-button state before showing the bar. The close-button state lives in
 * isCloseButtonVisible and is applied by updateCloseButtonVisibility, once at construction and
 * again on each showCloseButton call. Clicking the visible close button notifies the listener, if
 * one is set, and dismisses the bar.
 */
package com.melvivik.writer.base.util.ui.snackbar

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.BaseTransientBottomBar
import com.google.android.material.snackbar.ContentViewCallback
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.ui.UiCommon

/*
    Creates a snack bar which shows a custom UI (inflated from the "custom_snack_bar" layout resource).
 */
class CustomSnackBar
private constructor(
    parent: ViewGroup,
    content: View,
    contentViewCallback: ContentViewCallback
) : BaseTransientBottomBar<CustomSnackBar>(parent, content, contentViewCallback) {

    // The listener is read when the close button is clicked, not when the click handler is
    // attached, so setting it before or after showCloseButton gives the same result.
    private var listener: CustomSnackBarListener? = null
    // Starts true, so a bar returned by make shows its close button until showCloseButton(false)
    // is called, while the companion show passes false by default.
    private var isCloseButtonVisible = true

    init {
        // Disable the default background and paddings
        view.setBackgroundColor(
            ContextCompat.getColor(
                view.context,
                android.R.color.transparent
            )
        )
        view.setPadding(0, 0, 0, 0)
        // Runs after the field initialisers above, so at construction the button is visible and
        // already has a click handler.
        updateCloseButtonVisibility()
    }

    fun setMessage(message: String) {
        val textView = view.findViewById<TextView>(R.id.customSnackBar_textView)
        textView.text = message

        // Set typeface of message to the medium typeface
        textView.typeface = UiCommon.getTypefaceMedium(context)
    }

    fun setCustomSnackBarListener(listener: CustomSnackBarListener? = null) {
        this.listener = listener
    }

    fun showCloseButton(showCloseButton: Boolean = true) {
        this.isCloseButtonVisible = showCloseButton

        updateCloseButtonVisibility()
    }

    private fun updateCloseButtonVisibility() {
        // Both branches replace the click handler, so a hidden button keeps no handler and
        // repeated calls leave a single one.
        val closeImageButton = view.findViewById<ImageButton>(R.id.customSnackBar_closeImageButton)

        if (isCloseButtonVisible) {
            closeImageButton.visibility = View.VISIBLE
            closeImageButton.setOnClickListener {
                listener?.onCloseButtonClicked()
                // Dismissing after the callback means the listener runs while the bar is still
                // shown.
                dismiss()
            }
        } else {
            closeImageButton.visibility = View.GONE
            closeImageButton.setOnClickListener(null)
        }
    }


    override fun show() {
        super.show()
    }

    private class CustomContentViewCallback(view: View) : ContentViewCallback {
        override fun animateContentIn(delay: Int, duration: Int) {}

        override fun animateContentOut(delay: Int, duration: Int) {}
    }

    interface CustomSnackBarListener {
        fun onCloseButtonClicked()
    }

    companion object {
        fun show(parent: ViewGroup,
                 message: String,
                 duration: Int,
                 showCloseButton: Boolean = false,
                 listener: CustomSnackBarListener? = null) {

            make(parent, message, duration).apply {
                setCustomSnackBarListener(listener)
                showCloseButton(showCloseButton)
                show()
            }

        }

        fun make(parent: ViewGroup,
                 message: String,
                 duration: Int): CustomSnackBar {

            val customSnackBar: CustomSnackBar = make(parent, duration)
            customSnackBar.setMessage(message)

            return customSnackBar
        }

        private fun make(parentView: ViewGroup, duration: Int): CustomSnackBar {
            val parent = parentView.findSuitableParent()
            // Throws IllegalArgumentException with this message when the walk up finds no
            // CoordinatorLayout or FrameLayout.
            requireNotNull(parent) {
                "No suitable parent found from the given view. Please provide a valid view."
            }

            // With attachToRoot false, the parent only supplies layout params, and the view is not
            // added to it here.
            val customView = LayoutInflater.from(parent.context)
                .inflate(R.layout.custom_snack_bar, parent, false)
            val viewCallback = CustomContentViewCallback(customView)
            val customSnackBar = CustomSnackBar(parent, customView, viewCallback)
            customSnackBar.setDuration(duration)

            return customSnackBar
        }
    }

}

/*
    Walks up the view hierarchy: returns the first CoordinatorLayout or the content FrameLayout,
    otherwise the top-most FrameLayout found on the way (or null if there is none).
 */
private fun View?.findSuitableParent(): ViewGroup? {
    // A null receiver runs the loop body once, matches no branch and returns null.
    var view = this
    var fallback: ViewGroup? = null
    // For a view in a plain FrameLayout inside the android.R.id.content frame, the plain frame is
    // stored as fallback and the content frame is returned one step later.
    do {
        if (view is CoordinatorLayout) {
            return view
        } else if (view is FrameLayout) {
            if (view.id == android.R.id.content) {
                return view
            } else {
                fallback = view
            }
        }

        if (view != null) {
            val parent = view.parent
            // A ViewParent that is not a View ends the walk, and the last FrameLayout seen is
            // returned.
            view = if (parent is View) parent else null
        }
    } while (view != null)

    return fallback
}
