/*
 * A tappable form field that shows a title, an optional required marker, a read-only value line
 * with an icon, and an error row. In date or time mode it can open its own picker dialogs.
 * Construction inflates the layout and applies inherited properties such as title, hint, length
 * limits, mode and icon once super.initializeView has run. A click on the main container opens
 * DialogDatePicker or DialogTimePicker only after shouldShowDefaultPicker has supplied a fragment
 * manager; otherwise the click goes to the listener. Pickers and setters share selectedDate,
 * initialHourOfDay, initialMinute and selectedDateTimeFormat, and the chosen value is rendered as
 * text through BlCommon.
 */
package com.melvivik.writer.base.util.ui.input

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.view.dialog.DialogDatePicker
import com.melvivik.writer.base.view.dialog.DialogTimePicker
import java.util.Calendar

class CustomInputLayout : CustomInputBaseLayout, View.OnClickListener
{
    companion object
    {
        private val TAG = CustomInputLayout::class.java.simpleName

        // Pattern set for INPUT_DATE mode and used as setDate's default; INPUT_TIME mode and
        // setTime use DEFAULT_TIME_FORMAT instead.
        const val DEFAULT_DATE_FORMAT = "MM/dd/yy"
        const val DEFAULT_TIME_FORMAT = "h:mm aa"
    }

    private lateinit var textView: TextView
    private lateinit var imageView: ImageView

    // Stays false until shouldShowDefaultPicker is called, so by default clicks go to the listener
    // rather than a dialog.
    private var shouldShowDefaultPicker: Boolean = false
    private var supportFragmentManager: FragmentManager? = null
    private var selectedDate: Calendar? = null
    // -1 together with initialMinute means no time has been chosen yet; these values go unchanged
    // into DialogTimePicker.show and getSelectedTime.
    private var initialHourOfDay: Int = -1
    private var initialMinute: Int = -1
    // One format shared by date and time rendering; the mode switch during setup, setDate and
    // setTime each overwrite it.
    private var selectedDateTimeFormat: String = DEFAULT_DATE_FORMAT

    // No AttributeSet is given here, so initializeView skips the attribute-driven block and the
    // views keep their inflated defaults.
    constructor(context: Context) : super(context)
    {
        initializeView(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    {
        initializeView(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)
    {
        initializeView(context, attrs)
    }

    override fun initializeView(context: Context, attrs: AttributeSet?)
    {
        super.initializeView(context, attrs)

        // attachToRoot is true, so the inflated children belong to this view and the findViewById
        // lookups below can resolve them.
        LayoutInflater.from(context).inflate(R.layout.custom_input_layout, this, true)

        titleTextView = findViewById(R.id.customInputLayout_titleTextView)
        isRequiredTextView = findViewById(R.id.customInputLayout_astrixTextView)
        textView = findViewById(R.id.customInputLayout_textView)
        imageView = findViewById(R.id.customInputLayout_imageView)
        errorMessageTextView = findViewById(R.id.customInputLayout_errorTextView)
        errorLinearLayout = findViewById(R.id.customInputLayout_errorLinearLayout)
        mainConstraintLayout = findViewById(R.id.customInputLayout_mainConstraintLayout)

        // The whole container is the click target, and onClick matches on its id.
        mainConstraintLayout.setOnClickListener(this)
        errorLinearLayout.visibility = View.GONE

        if (attrs != null)
        {
            try
            {
                //Set Properties
                var titleText: String = this.titleText
                titleTextView.text = titleText
                errorMessageTextView.text = errorMessage
                textView.hint = hintText

                // -1 means no limit. A value of 20 installs a LengthFilter that cuts any entry
                // past 20 characters, and it replaces any filters already set.
                if (textInputMaxLength != -1)
                {
                    textView.filters = arrayOf(InputFilter.LengthFilter(textInputMaxLength))
                }

                if (textInputMaxLines != -1)
                {
                    textView.maxLines = textInputMaxLines
                }

                // The icon follows the mode; any mode not listed hides the icon entirely.
                when (layoutMode)
                {
                    CustomTextInputLayoutMode.INPUT_TEXT ->
                    {
                        if (inputIcon != null)
                        {
                            imageView.setImageDrawable(inputIcon)
                        }
                        else
                        {
                            imageView.setImageResource(R.drawable.icon_next_right)
                        }
                    }
                    CustomTextInputLayoutMode.INPUT_DATE ->
                    {
                        imageView.setImageResource(R.drawable.icon_calendar_date)
                        selectedDateTimeFormat = DEFAULT_DATE_FORMAT
                    }
                    CustomTextInputLayoutMode.INPUT_TIME ->
                    {
                        imageView.setImageResource(R.drawable.icon_calendar_time)
                        selectedDateTimeFormat = DEFAULT_TIME_FORMAT
                    }
                    else -> imageView.visibility = View.GONE
                }

                // The marker is hidden first and shown only when required. textRequired is added
                // to the local titleText after the visible title was set, so it reaches only the
                // accessibility description.
                isRequiredTextView.visibility = View.GONE
                if (isRequired)
                {
                    isRequiredTextView.visibility = View.VISIBLE
                    titleText += textRequired
                }

                titleTextView.contentDescription = titleText
            }
            catch (e: Exception)
            {
                // Any failure ends the rest of this block, so for example an exception before the
                // marker step leaves its visibility as inflated.
                Log.d(TAG, "Exception Occurred: " + e.message)
            }
        }

        /** update view if we already have a selectedDate */
        if ((layoutMode == CustomTextInputLayoutMode.INPUT_DATE || layoutMode == CustomTextInputLayoutMode.INPUT_TIME)
                && selectedDate != null)
        {
            // For INPUT_TIME this renders the stored Calendar with the time pattern, not
            // initialHourOfDay and initialMinute.
            setText(BlCommon.convertDate(selectedDate!!.time, selectedDateTimeFormat))
        }
    }

    override fun onClick(view: View?)
    {
        if (view != null)
        {
            when (view.id)
            {
                R.id.customInputLayout_mainConstraintLayout ->
                {
                    Log.d(TAG, "Clicked to open picker.")
                    // setErrorView is called before either branch, so it runs on every click of
                    // the container.
                    setErrorView()

                    // Both a true flag and a fragment manager are needed; otherwise the host
                    // receives the click and the mode and must show its own picker.
                    if (shouldShowDefaultPicker && supportFragmentManager != null)
                    {
                        when (layoutMode)
                        {
                            CustomTextInputLayoutMode.INPUT_DATE ->
                            {
                                // Passes the current selectedDate, which may be null, and the
                                // current moment; the callback stores the returned Calendar and
                                // re-renders it.
                                DialogDatePicker.show(supportFragmentManager!!, selectedDate, Calendar.getInstance(), null, object : DialogDatePicker.DialogDatePickerListener
                                {
                                    override fun onDateSelected(date: Calendar)
                                    {
                                        selectedDate = date
                                        if (selectedDate != null)
                                        {
                                            setText(BlCommon.convertDate(selectedDate!!.time, selectedDateTimeFormat))
                                        }
                                    }
                                }, false)
                            }
                            CustomTextInputLayoutMode.INPUT_TIME ->
                            {
                                // Passes the stored hour and minute (-1 before the first pick) and
                                // selectedDate or now, and forces the 24-hour view.
                                DialogTimePicker.show(supportFragmentManager!!, object : DialogTimePicker.DialogTimePickerListener
                                {
                                    //NOTE: Use 24 hour time no matter what. System preferences will handle conversions.
                                    override fun onTimeSelected(hourOfDay: Int, minute: Int)
                                    {
                                        // hourOfDay: 0 - 23 (24 hour format), 1 (1:00am) - 12 (12:00pm) - 23 (11:00pm), 0 (12:00am)
                                        // minute: 0 - 59 (0 = :00, 1 = :01, ... 59 = :59)
                                        initialHourOfDay = hourOfDay
                                        initialMinute = minute
                                        // A pick of hour 14 and minute 5 is stored, so the next
                                        // open starts at 14:05; selectedDate is not changed by a
                                        // time pick.
                                        setText(BlCommon.convertTime(initialHourOfDay, initialMinute, selectedDateTimeFormat))
                                    }
                                }, initialHourOfDay, initialMinute, selectedDate ?: Calendar.getInstance(), is24HourView = true,
                                        mustHaveAnActivity = false, shouldValidate = false)
                            }
                            else -> Log.d(TAG, "Unknown picker request.")
                        }
                    }
                    else
                    {
                        listener?.onClicked(this, layoutMode)
                    }
                }
            }
        }
    }

    // Must be called before the user taps for the built-in pickers to appear. Passing false sends
    // clicks back to the listener but keeps the manager.
    fun shouldShowDefaultPicker(supportFragmentManager: FragmentManager, shouldShowDefaultPicker: Boolean = true)
    {
        this.supportFragmentManager = supportFragmentManager
        this.shouldShowDefaultPicker = shouldShowDefaultPicker
    }

    fun isInputTextValid(): Boolean
    {
        // Text is trimmed first, so input of only spaces is validated as an empty string.
        return super.isInputTextValid(textView.text.toString().trim())
    }

    fun getText(): String
    {
        return textView.text.toString()
    }

    // A null contentDescription leaves the container's previous description in place.
    fun setText(text: String, contentDescription: String? = null)
    {
        textView.text = text

        if (contentDescription != null)
        {
            mainConstraintLayout.contentDescription = contentDescription
        }
    }

    // A null date clears the stored date but leaves the shown text unchanged; the format is stored
    // either way and affects later picks.
    fun setDate(selectedDate: Calendar?, dateTimeFormat: String = DEFAULT_DATE_FORMAT, contentDescription: String? = null)
    {
        this.selectedDate = selectedDate
        this.selectedDateTimeFormat = dateTimeFormat

        if (this.selectedDate != null)
        {
            setText(BlCommon.convertDate(this.selectedDate!!.time, selectedDateTimeFormat), contentDescription)
        }
    }

    fun getSelectedDate(): Calendar?
    {
        return selectedDate
    }

    // Replaces selectedDate, which defaults to the current moment, along with the hour, minute and
    // format before rendering.
    private fun setTime(hourOfDay: Int, minute: Int, selectedDate: Calendar = Calendar.getInstance(), dateTimeFormat: String = DEFAULT_TIME_FORMAT, contentDescription: String? = null)
    {
        initialHourOfDay = hourOfDay
        initialMinute = minute
        this.selectedDate = selectedDate
        this.selectedDateTimeFormat = dateTimeFormat
        setText(BlCommon.convertTime(initialHourOfDay, initialMinute, selectedDateTimeFormat), contentDescription)
    }

    internal fun setTime(selectedTime: SelectedTime, dateTimeFormat: String = DEFAULT_TIME_FORMAT, contentDescription: String? = null)
    {
        setTime(selectedTime.hourOfDay, selectedTime.minute, selectedTime.selectedDate, dateTimeFormat, contentDescription)
    }

    internal fun getSelectedTime(): SelectedTime
    {
        // Returns -1 fields if no time was ever set, and falls back to now without storing it.
        return SelectedTime(initialHourOfDay, initialMinute, selectedDate ?: Calendar.getInstance())
    }

    fun getSelectedDateTimeFormat(): String
    {
        return selectedDateTimeFormat
    }

    // The secondary constructor reads hour and minute from the Calendar, so a Calendar at 09:30
    // gives hourOfDay 9 and minute 30.
    class SelectedTime(val hourOfDay: Int, val minute: Int, val selectedDate: Calendar = Calendar.getInstance())
    {
        constructor(selectedDate: Calendar = Calendar.getInstance())
                : this(selectedDate.get(Calendar.HOUR_OF_DAY), selectedDate.get(Calendar.MINUTE), selectedDate)
    }
}
