/*
 * Shows a modal dialog for picking an hour of the day, in 24-hour or 12-hour AM/PM form, and
 * reports the chosen hour and minute to a listener. The companion show method builds the fragment,
 * sets its fields and shows it. In onViewCreated those fields configure two NumberPickers. The OK
 * button turns the pickers back into an hour from 0 to 23, can reject a time earlier than now, and
 * then calls the listener. The listener comes either from the setter or from the host Context in
 * onAttach, depending on the mustHaveAnActivity flag.
 */
package com.melvivik.writer.base.view.dialog

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.NumberPicker
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.melvivik.writer.base.R
import java.util.Calendar

class DialogHourPicker : DialogFragment(), NumberPicker.OnValueChangeListener, View.OnClickListener {

    /**
     * Receives the result when OK is accepted: an hour from 0 to 23 and the stored minute.
     */
    interface DialogTimePickerListener
    {
        fun onTimeSelected(hourOfDay : Int, minute : Int)
    }

    companion object
    {
        private val TAG = DialogHourPicker::class.java.simpleName

        // Keys for the saved-instance Bundle; only the activity flag is also written to the
        // fragment arguments.
        private const val BUNDLE_KEY_INITIAL_HOUR = "bundle_key_initial_hour"
        private const val BUNDLE_KEY_INITIAL_MINUTE = "bundle_key_initial_minute"
        private const val BUNDLE_KEY_INITIAL_DATE = "bundle_key_initial_date"
        private const val BUNDLE_KEY_SHOULD_VALIDATE = "bundle_key_should_validate"
        private const val BUNDLE_KEY_IS_24_HOUR_VIEW = "bundle_key_is_24_hour_view"
        private const val BUNDLE_KEY_MUST_HAVE_AN_ACTIVITY = "bundle_key_must_have_an_activity"
        private const val INVALID_TIME = "Invalid Time"


        // Uses -1 as the "no hour given" value, which leaves initialHour at its default of -1.
        fun show(supportFragmentManager : FragmentManager,
                 listener : DialogTimePickerListener)
        {
            show(supportFragmentManager, listener, -1)
        }

        // Uses the current date and time as the date for optional validation.
        fun show(supportFragmentManager : FragmentManager,
                 listener : DialogTimePickerListener,
                 initialHour : Int)
        {
            show(supportFragmentManager, listener, initialHour, Calendar.getInstance())
        }

        fun show(supportFragmentManager : FragmentManager,
                 listener : DialogTimePickerListener,
                 initialHour : Int,
                 initialDate : Calendar,
                 shouldValidate : Boolean = false,
                 is24HourView : Boolean = false,
                 mustHaveAnActivity : Boolean = true)
        {
            val dialogHourPicker = DialogHourPicker()
            // Any negative hour is ignored, so the field keeps its default.
            if(initialHour > -1)
            {
                dialogHourPicker.setInitialHour(initialHour)
            }
            dialogHourPicker.setInitialDate(initialDate)
            dialogHourPicker.setShouldValidate(shouldValidate)
            dialogHourPicker.setIs24HourView(is24HourView)
            dialogHourPicker.setDialogTimePickerListener(listener)
            // Call this before show, because it writes the flag into the arguments that onAttach
            // reads.
            dialogHourPicker.mustHaveAnActivity(mustHaveAnActivity)
            dialogHourPicker.show(supportFragmentManager, TAG)
        }
    }

    /**
     * Hour in 24-hour form (0 to 23) used to preset the pickers; -1 means unset.
     */
    private var initialHour : Int = -1
    /**
     * Never changed by a setter, so it stays 0 unless restored from saved state; it is the minute
     * reported and validated.
     */
    private var initialMinute : Int = 0
    private var initialDate : Calendar = Calendar.getInstance()
    private var shouldValidate = false
    private var is24HourView = false
    private var mustHaveAnActivity = true

    /**
     * Set by the setter or taken from the host Context in onAttach.
     */
    private var mListener : DialogTimePickerListener? = null

    fun setDialogTimePickerListener(listener : DialogTimePickerListener)
    {
        mListener = listener
    }

    fun setInitialHour(initialHour : Int)
    {
        this.initialHour = initialHour
    }

    fun setInitialDate(initialDate : Calendar)
    {
        this.initialDate = initialDate
    }

    fun setShouldValidate(shouldValidate : Boolean = false)
    {
        this.shouldValidate = shouldValidate
    }

    fun setIs24HourView(is24HourView : Boolean)
    {
        this.is24HourView = is24HourView
    }

    private fun mustHaveAnActivity(mustHaveAnActivity : Boolean)
    {
        this.mustHaveAnActivity = mustHaveAnActivity
        // Reuses existing arguments or creates them, so other argument entries are kept.
        arguments = (arguments ?: Bundle()).apply { putBoolean(BUNDLE_KEY_MUST_HAVE_AN_ACTIVITY, mustHaveAnActivity) }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        this.setStyle(STYLE_NO_TITLE, R.style.AppTheme_DefaultDialogTheme)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        val view = inflater.inflate(R.layout.dialog_hour_picker, container)

        // The dialog can't be cancelled, so it closes only through the Cancel or OK buttons.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?)
    {
        super.onViewCreated(view, savedInstanceState)

        // Values saved in onSaveInstanceState replace the defaults after re-creation; each saved
        // field falls back to its current value if its key is missing.
        if(savedInstanceState != null)
        {
            initialHour = savedInstanceState.getInt(BUNDLE_KEY_INITIAL_HOUR, initialHour)
            initialMinute = savedInstanceState.getInt(BUNDLE_KEY_INITIAL_MINUTE, initialMinute)
            // The cast assumes the date was saved, which onSaveInstanceState always does.
            initialDate = savedInstanceState.getSerializable(BUNDLE_KEY_INITIAL_DATE) as Calendar
            shouldValidate = savedInstanceState.getBoolean(BUNDLE_KEY_SHOULD_VALIDATE, shouldValidate)
            is24HourView = savedInstanceState.getBoolean(BUNDLE_KEY_IS_24_HOUR_VIEW, is24HourView)
            mustHaveAnActivity = savedInstanceState.getBoolean(BUNDLE_KEY_MUST_HAVE_AN_ACTIVITY, mustHaveAnActivity)
        }

        val numberPicker : NumberPicker = requireView().findViewById(R.id.dialogHourPicker_numberPicker)
        val amPmPicker : NumberPicker = requireView().findViewById(R.id.dialogHourPicker_amPmPicker)
        // 24-hour mode hides the AM/PM column and shows the hour directly, for example 15 as 15.
        if(is24HourView)
        {
            amPmPicker.visibility = View.GONE
            numberPicker.minValue = 0
            numberPicker.maxValue = 23
            numberPicker.value = initialHour
        }
        else
        {
            amPmPicker.visibility = View.VISIBLE
            amPmPicker.displayedValues = arrayOf("AM", "PM")
            amPmPicker.minValue = 0
            amPmPicker.maxValue = 1
            numberPicker.minValue = 1
            numberPicker.maxValue = 12
            // Splits a 24-hour value into hour and AM/PM, e.g. 15 becomes 3 with PM selected,
            // 12 is 12 PM and 0 is 12 AM.
            if(initialHour >= 12)
            {
                numberPicker.value = if (initialHour == 12) 12 else initialHour - 12
                amPmPicker.value = 1
            }
            else
            {
                numberPicker.value = if (initialHour == 0) 12 else initialHour
                amPmPicker.value = 0
            }
        }
        // Value changes are only logged; the result is read from the pickers when OK is pressed.
        numberPicker.setOnValueChangedListener(this)
        amPmPicker.setOnValueChangedListener(this)

        requireView().findViewById<Button>(R.id.dialogHourPicker_buttonCancel).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.dialogHourPicker_buttonOk).setOnClickListener(this)
    }

    /**
     * Saves every field except the listener, which is not in the Bundle.
     */
    override fun onSaveInstanceState(outState: Bundle)
    {
        outState.putInt(BUNDLE_KEY_INITIAL_HOUR, initialHour)
        outState.putInt(BUNDLE_KEY_INITIAL_MINUTE, initialMinute)
        outState.putSerializable(BUNDLE_KEY_INITIAL_DATE, initialDate)
        outState.putBoolean(BUNDLE_KEY_SHOULD_VALIDATE, shouldValidate)
        outState.putBoolean(BUNDLE_KEY_IS_24_HOUR_VIEW, is24HourView)
        outState.putBoolean(BUNDLE_KEY_MUST_HAVE_AN_ACTIVITY, mustHaveAnActivity)

        super.onSaveInstanceState(outState)
    }

    override fun onClick(view: View?)
    {
        // Finds the clicked button by comparing the view with each button looked up by id.
        if(view == requireView().findViewById<Button>(R.id.dialogHourPicker_buttonOk))
        {
            val selectedHour = getHourOfDay()

            if(shouldValidate)
            {
                val currentCalendar = Calendar.getInstance()

                // This is the same Calendar object as initialDate, not a copy, so the chosen hour
                // and minute stay on initialDate after this check.
                val calendar = initialDate
                calendar.run {
                    set(Calendar.HOUR_OF_DAY, selectedHour)
                    set(Calendar.MINUTE, initialMinute)
                }

                // Seconds and milliseconds keep the values from initialDate. For example, if
                // initialDate is today at 10:30 and 9 is picked, the time is 09:00 today, which is
                // in the past: the toast appears and the dialog stays open.
                if(calendar.timeInMillis < currentCalendar.timeInMillis)
                {
                    Toast.makeText(context, INVALID_TIME, Toast.LENGTH_LONG).show()

                    return
                }
            }

            // The listener is called before the dialog closes; if no listener is set, the dialog
            // just closes.
            mListener?.onTimeSelected(selectedHour, initialMinute)
            dismiss()
        }
        else if(view == requireView().findViewById<Button>(R.id.dialogHourPicker_buttonCancel))
        {
            dismiss()
        }
    }

    /**
     * Converts the picker values into an hour from 0 to 23.
     */
    private fun getHourOfDay() : Int
    {
        val numberPicker : NumberPicker = requireView().findViewById(R.id.dialogHourPicker_numberPicker)
        var selectedHour = numberPicker.value

        if(!is24HourView)
        {
            val amPmPicker : NumberPicker = requireView().findViewById(R.id.dialogHourPicker_amPmPicker)
            // Index 1 of the AM/PM picker is PM, e.g. 3 with PM gives 15; 12 AM gives 0, 12 PM 12.
            selectedHour %= 12
            if(amPmPicker.value == 1)
            {
                selectedHour += 12
            }
        }

        return selectedHour
    }

    /**
     * Logs the old and new picker values for debugging only.
     */
    override fun onValueChange(picker: NumberPicker?, oldVal: Int, newVal: Int)
    {
        Log.d(TAG, "Selected: OldValue[$oldVal] NewValue[$newVal]")
    }


    /**
     * Reads the flag from the arguments, because they survive re-creation while the plain fields
     * go back to their defaults.
     */
    override fun onAttach(context : Context)
    {
        super.onAttach(context)

        //When an activity is required, it must implement DialogTimePickerListener, otherwise an exception is thrown
        mustHaveAnActivity = arguments?.getBoolean(BUNDLE_KEY_MUST_HAVE_AN_ACTIVITY, mustHaveAnActivity) ?: mustHaveAnActivity

        // With the flag set, any listener from the setter is replaced by the host Context.
        if(mustHaveAnActivity)
        {
            if(context is DialogTimePickerListener)
            {
                this.mListener = context
            }
            else
            {
                throw RuntimeException(context.toString() + " must implement DialogTimePickerListener")
            }
        }
    }

    override fun onDetach()
    {
        // The listener is cleared only when it came from the Context, so a listener given through
        // the setter is kept after detach.
        if(mustHaveAnActivity)
        {
            this.mListener = null
        }

        super.onDetach()
    }
}
