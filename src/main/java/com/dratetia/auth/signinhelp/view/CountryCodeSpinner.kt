package com.dratetia.auth.signinhelp.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Spinner
import androidx.appcompat.widget.AppCompatSpinner

/**
 * The country code spinner of the sign-in help screen. Like AuthCustomSpinner it tells its
 * listener when its dropdown closes, inferred from the window regaining focus after an open.
 */
class CountryCodeSpinner(context: Context, attrs: AttributeSet) : AppCompatSpinner(context, attrs) {

    private var mListener: OnSpinnerEventsListener? = null
    private var mOpenInitiated = false

    interface OnSpinnerEventsListener {
        fun onSpinnerClosed(spin: Spinner)
    }

    override fun performClick(): Boolean {
        mOpenInitiated = true
        return super.performClick()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (mOpenInitiated && hasFocus) {
            // Window regained focus, so the dropdown has been closed
            mOpenInitiated = false
            mListener?.onSpinnerClosed(this)
        }
    }

    fun setSpinnerEventsListener(onSpinnerEventsListener: OnSpinnerEventsListener) {
        mListener = onSpinnerEventsListener
    }
}
