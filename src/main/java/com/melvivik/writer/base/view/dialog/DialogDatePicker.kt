/*
 * Shows a date picker dialog and passes the picked day to a DialogDatePickerListener as a
 * Calendar. Callers use the companion show overloads, which put the optional initial, minimum and
 * maximum dates and a must-have-an-activity flag on a new instance before showing it.
 * onCreateDialog turns these into a DatePickerDialog with limits, and onDateSet builds the result.
 * The dates and flag survive recreation, but the listener does not.
 */
package com.melvivik.writer.base.view.dialog

import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.widget.DatePicker
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.melvivik.writer.base.R
import java.util.Calendar

/**
 * general datepicker control usable via min and max arguments as passed in various args
 * delegates selection to the implementing Activity
 * all cals are built from Calendars so pass one in and we return one to you
 */
class DialogDatePicker : DialogFragment(), DatePickerDialog.OnDateSetListener {

    companion object {

        private val TAG = DialogDatePicker::class.java.simpleName

        /**
         * The shorter overloads pass null for each date they lack and keep mustHaveAnActivity
         * true, so the host must implement DialogDatePickerListener or onAttach throws.
         */
        fun show(supportFragmentManager: FragmentManager, listener: DialogDatePicker.DialogDatePickerListener) {
            DialogDatePicker.show(supportFragmentManager, null, null, null, listener);
        }

        fun show(supportFragmentManager: FragmentManager, initialDate: Calendar, listener: DialogDatePicker.DialogDatePickerListener) {
            DialogDatePicker.show(supportFragmentManager, initialDate, null, null, listener);
        }

        fun show(supportFragmentManager: FragmentManager, initialDate: Calendar, minDate: Calendar, listener: DialogDatePicker.DialogDatePickerListener) {
            DialogDatePicker.show(supportFragmentManager, initialDate, minDate, null, listener);
        }

        /**
         * The setters run before show(), so their values are in place when the fragment attaches.
         * A null date is skipped, so the picker starts at today or has no limit on that side.
         */
        fun show(supportFragmentManager: FragmentManager, initialDate: Calendar?,
                 minDate: Calendar?, maxDate: Calendar?,
                 listener: DialogDatePickerListener,
                 mustHaveAnActivity: Boolean = true) {
            val dialogDatePicker = DialogDatePicker();
            if (null != initialDate) {
                dialogDatePicker.setInitialDate(initialDate);
            }
            if (null != minDate) {
                dialogDatePicker.setMinDate(minDate);
            }
            if (null != maxDate) {
                dialogDatePicker.setMaxDate(maxDate);
            }
            dialogDatePicker.setDialogDatePickerListener(listener);
            // When this flag is true, onAttach replaces the listener given here with the host
            // context. The listener argument is only used when the flag is false.
            dialogDatePicker.mustHaveAnActivity(mustHaveAnActivity);
            dialogDatePicker.show(supportFragmentManager, TAG);
        }

        private const val BUNDLE_KEY_MUST_HAVE_AN_ACTIVITY = "bundle_key_must_have_an_activity"

        private const val BUNDLE_KEY_MIN_DATE = "bundle_key_min_date";

        private const val BUNDLE_KEY_MAX_DATE = "bundle_key_max_date";

        private const val BUNDLE_KEY_INITIAL_DATE = "bundle_key_initial_date";
    }


    interface DialogDatePickerListener {

        fun onDateSelected(dateSelected: Calendar);
    }

    private var mListener: DialogDatePicker.DialogDatePickerListener? = null

    private var minDate: Calendar? = null
    private var maxDate: Calendar? = null
    private var initialDate: Calendar? = null

    /**
     * The default true means the host must be the listener.
     */
    private var mustHaveAnActivity = true;

    fun setDialogDatePickerListener(listener: DialogDatePicker.DialogDatePickerListener) {
        mListener = listener
    }

    fun setMinDate(minDate: Calendar) {
        this.minDate = minDate
    }

    fun setMaxDate(maxDate: Calendar) {
        this.maxDate = maxDate
    }

    fun setInitialDate(initialDate: Calendar) {
        this.initialDate = initialDate
    }

    private fun mustHaveAnActivity(mustHaveAnActivity: Boolean) {
        this.mustHaveAnActivity = mustHaveAnActivity
        // This reuses any existing arguments bundle, so its other keys are kept. Arguments come
        // back with the fragment, which lets onAttach read the flag.
        val args = arguments ?: Bundle()
        args.putBoolean(BUNDLE_KEY_MUST_HAVE_AN_ACTIVITY, mustHaveAnActivity)
        arguments = args
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // After recreation the setters are not called again, so the values come from
        // onSaveInstanceState. A date saved as null reads back as null.
        if (savedInstanceState != null) {
            minDate = savedInstanceState.getSerializable(BUNDLE_KEY_MIN_DATE) as Calendar?;
            maxDate = savedInstanceState.getSerializable(BUNDLE_KEY_MAX_DATE) as Calendar?;
            initialDate = savedInstanceState.getSerializable(BUNDLE_KEY_INITIAL_DATE) as Calendar?;
            mustHaveAnActivity = savedInstanceState.getBoolean(BUNDLE_KEY_MUST_HAVE_AN_ACTIVITY, mustHaveAnActivity)
        }

        // c is the initialDate object itself, not a copy, and it is only read here.
        var c = Calendar.getInstance()
        if (initialDate != null) {
            c = initialDate!!
        }
        val year = c.get(Calendar.YEAR)
        val month = c.get(Calendar.MONTH)
        val day = c.get(Calendar.DAY_OF_MONTH)

        // Create a new instance of DatePickerDialog and return it
        val theDialog = DatePickerDialog(context!!, R.style.AppTheme_DatePickerDialogTheme, this, year, month, day)
        if (minDate != null) {
            // The limit is set in epoch milliseconds, including the time of day held in the given
            // Calendar.
            theDialog.getDatePicker().minDate = minDate!!.timeInMillis
        }
        if (maxDate != null) {
            theDialog.getDatePicker().maxDate = maxDate!!.timeInMillis
        }
        return theDialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable(BUNDLE_KEY_MIN_DATE, minDate);
        outState.putSerializable(BUNDLE_KEY_MAX_DATE, maxDate);
        outState.putSerializable(BUNDLE_KEY_INITIAL_DATE, initialDate);
        outState.putBoolean(BUNDLE_KEY_MUST_HAVE_AN_ACTIVITY, this.mustHaveAnActivity);
        super.onSaveInstanceState(outState)
    }

    /**
     * monthOfYear is zero-based, so 0 is January, and it can go straight into Calendar.set.
     */
    override fun onDateSet(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        Log.d(TAG, "Selected: Y[" + year + "] M[" + monthOfYear + "] D[" + dayOfMonth + "]")
        // tell the implementer something was selected
        val c = Calendar.getInstance()
        c.set(year, monthOfYear, dayOfMonth);
        // With no listener, the selection is only logged.
        if (mListener != null) {
            mListener!!.onDateSelected(c);
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The arguments value wins because the field resets to true on recreation. A missing key
        // keeps the current value.
        arguments?.let { mustHaveAnActivity = it.getBoolean(BUNDLE_KEY_MUST_HAVE_AN_ACTIVITY, mustHaveAnActivity) }
        if (this.mustHaveAnActivity) {
            if (context is DialogDatePicker.DialogDatePickerListener) {
                mListener = context
            } else {
                throw RuntimeException(context.toString() + " must implement DialogDatePickerListener")
            }
        }
    }

    override fun onDetach() {
        // Only the host reference is dropped here. A listener set through the setter while the
        // flag is false stays in place.
        if (this.mustHaveAnActivity) {
            mListener = null
        }
        super.onDetach()
    }
}
