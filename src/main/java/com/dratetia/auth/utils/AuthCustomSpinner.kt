package com.dratetia.auth.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatSpinner

/**
 * Spinner that reports its dropdown opening and closing to a listener. The close is inferred from
 * the window regaining focus after an open.
 */
class AuthCustomSpinner constructor(context: Context, attrs: AttributeSet) : AppCompatSpinner(context, attrs) {

    private var mListener: OnSpinnerEventsListener? = null
    /**
     * Set by performClick and cleared by performClosedEvent, so a focus gain with no prior open
     * fires no close event.
     */
    private var mOpenInitiated = false

    interface OnSpinnerEventsListener {
        fun onSpinnerOpened(spinner: Spinner)
        fun onSpinnerClosed(spinner: Spinner)
    }

    override fun performClick(): Boolean {
        // register that the Spinner was opened so we have a status
        // indicator for the activity
        mOpenInitiated = true
        if (mListener != null) {
            mListener!!.onSpinnerOpened(this)
        }
        return super.performClick()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasBeenOpened() && hasFocus) {

            // Window regained focus, so the dropdown has been closed
            performClosedEvent()
        }
    }

    /**
     * register a callback to be invoked when this Spinner is opened or closed.
     *
     * @param onSpinnerEventsListener
     * The callback that will run
     */
    fun setSpinnerEventsListener(onSpinnerEventsListener: OnSpinnerEventsListener) {
        mListener = onSpinnerEventsListener
    }

    /**
     * propagate Closed Spinner event to the Listener from outside.
     */
    fun performClosedEvent() {
        // Cleared before the listener runs, so a listener calling hasBeenOpened sees the spinner
        // as closed.
        mOpenInitiated = false
        if (mListener != null) {
            mListener!!.onSpinnerClosed(this)
        }
    }

    /**
     * A boolean flag indicating that the Spinner triggered an open
     * event.
     *
     * @return true for opened Spinner
     */
    fun hasBeenOpened(): Boolean {
        return mOpenInitiated
    }
}
