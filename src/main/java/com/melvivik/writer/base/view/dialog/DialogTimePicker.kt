/*
 * Wraps the platform TimePickerDialog in a DialogFragment that reports the picked hour and minute
 * to a listener and can reject times earlier than now. The companion show overloads copy settings
 * into fields before the fragment is shown. onCreateDialog restores them from the saved bundle,
 * falls back to the current time and builds the picker, and onSaveInstanceState writes them back
 * out. onTimeSet either forwards the pick or, when validation is on, applies it to initialDate and
 * compares it to the present. When mustHaveAnActivity is true, onAttach replaces the listener with
 * the host activity, which must implement the listener interface.
 */
package com.melvivik.writer.base.view.dialog

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.TimePicker
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.melvivik.writer.base.R
import java.util.Calendar

class DialogTimePicker : DialogFragment(), TimePickerDialog.OnTimeSetListener {

    interface DialogTimePickerListener {
        fun onTimeSelected(hourOfDay: Int, minute: Int)
    }

    private var mListener: DialogTimePickerListener? = null
    fun setDialogTimePickerListener(listener: DialogTimePickerListener) {
        mListener = listener
    }

    /**
     * -1 means unset; onCreateDialog replaces it with the current time only when the minute is
     * unset too.
     */
    private var initialHour: Int = -1
    fun setInitialHour(initialHour: Int) {
        this.initialHour = initialHour
    }

    private var initialMinute: Int = -1
    fun setInitialMinute(initialMinute: Int) {
        this.initialMinute = initialMinute
    }

    /**
     * Supplies the day for validation; onTimeSet writes the picked hour and minute into this same
     * object, so the Calendar passed to show is changed in place.
     */
    private var initialDate: Calendar = Calendar.getInstance()
    fun setInitialDate(initialDate: Calendar) {
        this.initialDate = initialDate
    }

    /**
     * When true, picks before the current minute are refused with a toast and never reported.
     */
    private var shouldValidate: Boolean = false
    fun setShouldValidate(shouldValidate: Boolean = false) {
        this.shouldValidate = shouldValidate
    }

    private var is24HourView: Boolean = false
    fun setIs24HourView(is24HourView: Boolean) {
        this.is24HourView = is24HourView
    }

    /**
     * When true, onAttach requires the host activity to be the listener and onDetach clears it
     * again.
     */
    private var mustHaveAnActivity: Boolean = true
    private fun mustHaveAnActivity(mustHaveAnActivity: Boolean) {
        this.mustHaveAnActivity = mustHaveAnActivity
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        // A bundle is present when the framework recreates the dialog; saved values then replace
        // the field defaults, and the date is read back as the Calendar onSaveInstanceState
        // stored.
        if (savedInstanceState != null) {

            initialHour = savedInstanceState.getInt(BUNDLE_KEY_INITIAL_HOUR, initialHour)
            initialMinute = savedInstanceState.getInt(BUNDLE_KEY_INITIAL_MINUTE, initialMinute)
            initialDate = savedInstanceState.getSerializable(BUNDLE_KEY_INITIAL_DATE) as Calendar
            shouldValidate = savedInstanceState.getBoolean(BUNDLE_KEY_SHOULD_VALIDATE, shouldValidate)
            is24HourView = savedInstanceState.getBoolean(BUNDLE_KEY_IS_24_HOUR_VIEW, is24HourView)
            mustHaveAnActivity = savedInstanceState.getBoolean(BUNDLE_KEY_MUST_HAVE_AN_ACTIVITY, mustHaveAnActivity)
        }

        // For example, show called with -1 and -1 at 08:05 opens the picker at 8:05.
        if (initialHour == -1 && initialMinute == -1) {

            //Set Default Time of Now
            val calendar = Calendar.getInstance()

            initialHour = calendar.get(Calendar.HOUR_OF_DAY)
            initialMinute = calendar.get(Calendar.MINUTE)
        }

        // The fragment itself is the time-set callback, so every confirmed pick arrives in
        // onTimeSet.
        return TimePickerDialog(context!!, R.style.AppTheme_DatePickerDialogTheme, this, initialHour, initialMinute, is24HourView)
    }

    /**
     * Saves every setting except the listener, which onAttach or the caller has to supply again.
     */
    override fun onSaveInstanceState(outState: Bundle) {

        outState.putInt(BUNDLE_KEY_INITIAL_HOUR, initialHour)
        outState.putInt(BUNDLE_KEY_INITIAL_MINUTE, initialMinute)
        outState.putSerializable(BUNDLE_KEY_INITIAL_DATE, initialDate)
        outState.putBoolean(BUNDLE_KEY_SHOULD_VALIDATE, shouldValidate)
        outState.putBoolean(BUNDLE_KEY_IS_24_HOUR_VIEW, is24HourView)
        outState.putBoolean(BUNDLE_KEY_MUST_HAVE_AN_ACTIVITY, mustHaveAnActivity)

        super.onSaveInstanceState(outState)
    }

    /**
     * Without validation every pick is forwarded; with it, only picks at or after the current
     * minute reach the listener.
     */
    override fun onTimeSet(view: TimePicker?, hourOfDay: Int, minute: Int) {

        Log.d(TAG, "Selected: HourOfDay[$hourOfDay] Minute[$minute]")

        if (shouldValidate) {

            val currentTime: Calendar = Calendar.getInstance()
            // Zeroing seconds and milliseconds lets the current minute pass: at 14:30:45, a pick
            // of 14:30 on today's date compares against 14:30:00 and passes, while 14:29 fails.
            currentTime.set(Calendar.SECOND, 0)
            currentTime.set(Calendar.MILLISECOND, 0)
            initialDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
            initialDate.set(Calendar.MINUTE, minute)

            if (initialDate.timeInMillis >= currentTime.timeInMillis) {

                mListener?.onTimeSelected(hourOfDay, minute)

            } else {

                // The toast text is a fixed constant, not a string resource.
                Toast.makeText(context, INVALID_TIME, Toast.LENGTH_LONG).show()
            }

        } else {

            mListener?.onTimeSelected(hourOfDay, minute)
        }
    }

    /**
     * Runs after show has set the listener, so with mustHaveAnActivity true the activity replaces
     * it; a host that is not a DialogTimePickerListener makes attach throw.
     */
    override fun onAttach(context: Context) {

        super.onAttach(context)

        if (mustHaveAnActivity) {

            if (context is DialogTimePickerListener) {
                mListener = context
            } else {
                throw RuntimeException(context.toString() + " must implement DialogTimePickerListener")
            }
        }
    }

    /**
     * Only the listener taken from the activity is dropped; a listener set through show alone is
     * kept when mustHaveAnActivity is false.
     */
    override fun onDetach() {

        if (mustHaveAnActivity) {

            mListener = null
        }

        super.onDetach()
    }

    companion object {

        private val TAG = DialogTimePicker::class.java.simpleName

        private val INVALID_TIME = "Invalid Time"

        /**
         * Keys for the fields saved in onSaveInstanceState; each is read back under the same key
         * in onCreateDialog.
         */
        private val BUNDLE_KEY_INITIAL_HOUR = "bundle_key_initial_hour"
        private val BUNDLE_KEY_INITIAL_MINUTE = "bundle_key_initial_minute"
        private val BUNDLE_KEY_INITIAL_DATE = "bundle_key_initial_date"
        private val BUNDLE_KEY_SHOULD_VALIDATE = "bundle_key_should_validate"
        private val BUNDLE_KEY_IS_24_HOUR_VIEW = "bundle_key_is_24_hour_view"
        private val BUNDLE_KEY_MUST_HAVE_AN_ACTIVITY = "bundle_key_must_have_an_activity"

        /**
         * Opens at the current time with no validation and with the activity required as listener.
         */
        fun show(supportFragmentManager: FragmentManager, listener: DialogTimePickerListener) {

            show(supportFragmentManager, listener, -1, -1)
        }

        fun show(supportFragmentManager: FragmentManager, listener: DialogTimePickerListener, initialHour: Int, initialMinute: Int) {

            show(supportFragmentManager, listener, initialHour, initialMinute, Calendar.getInstance())
        }

        fun show(supportFragmentManager: FragmentManager,
                 listener: DialogTimePickerListener,
                 initialHour: Int,
                 initialMinute: Int,
                 initialDate: Calendar,
                 shouldValidate: Boolean = false,
                 is24HourView: Boolean = false,
                 mustHaveAnActivity: Boolean = true) {

            val fragment = DialogTimePicker()

            // Values of -1 or below leave the field at -1, which onCreateDialog treats as unset.
            if (initialHour > -1) {
                fragment.setInitialHour(initialHour)
            }

            if (initialMinute > -1) {
                fragment.setInitialMinute(initialMinute)
            }

            fragment.setInitialDate(initialDate)
            fragment.setShouldValidate(shouldValidate)
            fragment.setIs24HourView(is24HourView)

            fragment.setDialogTimePickerListener(listener)
            // Set before show, so the flag is already in place when onAttach runs.
            fragment.mustHaveAnActivity(mustHaveAnActivity)

            fragment.show(supportFragmentManager, TAG)
        }

        /**
         * Opens at the hour and minute of initialDate with validation on; the positional true is
         * shouldValidate, and the 12-hour view and the activity requirement keep their defaults.
         */
        fun show(supportFragmentManager: FragmentManager, listener: DialogTimePickerListener, initialDate: Calendar) {

            show(supportFragmentManager, listener, initialDate.get(Calendar.HOUR_OF_DAY), initialDate.get(Calendar.MINUTE), initialDate, true)
        }
    }
}
