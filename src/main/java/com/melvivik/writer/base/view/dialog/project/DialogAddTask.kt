/*
 * Builds an AlertDialog from dialog_add_task with a title field and a due-date text that opens
 * DialogDatePicker as a child fragment. The picked date comes back through onDateSelected into
 * mDueDate, which survives re-creation through the saved state. The project's start and end dates
 * travel in the arguments set by show. The Add button is wired in the show listener so it can
 * refuse an empty title. Cancel and a successful Add both dismiss, and every dismissal reaches the
 * listener through onDialogAddTaskDismissed.
 */
package com.melvivik.writer.base.view.dialog.project

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.melvivik.writer.base.R
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.view.dialog.DialogDatePicker
import java.util.Calendar
import java.util.Date

/**
 * Asks for the title of a new task and, optionally, its due date, which the picker keeps between
 * the project's start and due dates. The Add choice goes to the listener with the title and date.
 */
class DialogAddTask : DialogFragment(), DialogDatePicker.DialogDatePickerListener {

    /**
     * Set on the instance by show, which a re-created fragment does not get, and by onAttach when
     * the activity implements the interface. It is null after detach, and calls through it are
     * then skipped.
     */
    private var mListener: DialogAddTaskListener? = null

    private var mTitleEditText: TextInputEditText? = null
    private var mTitleTextInputLayout: TextInputLayout? = null
    private var mDueDateTextView: TextView? = null

    /**
     * Null means no due date, and it then reaches onTaskAdded as null.
     */
    private var mDueDate: Calendar? = null

    interface DialogAddTaskListener {
        fun onTaskAdded(taskName: String, dueDate: Calendar?)
        fun onDialogAddTaskDismissed()
    }

    companion object {

        private val TAG: String = DialogAddTask::class.java.simpleName

        private const val BUNDLE_KEY_START_DATE = "bundle_key_start_date"
        private const val BUNDLE_KEY_END_DATE = "bundle_key_end_date"
        private const val BUNDLE_KEY_DUE_DATE = "bundle_key_due_date"

        private const val DATE_PATTERN = "MM/dd/yy"
        private const val MAX_TITLE_LENGTH = 75
        /**
         * Announcing at 65 characters leaves the user 10 more.
         */
        private const val TITLE_LENGTH_ANNOUNCED = 65

        fun show(supportFragmentManager: FragmentManager, startDate: Date?, endDate: Date?, listener: DialogAddTaskListener) {

            // A dialog already added with this tag is not stacked a second time.
            val dialogAddTask = supportFragmentManager.findFragmentByTag(TAG)
            if (dialogAddTask != null && dialogAddTask.isAdded) {
                return
            }

            val dialog = DialogAddTask()
            val arguments = Bundle()
            // A null date is stored as null and read back as null in openDialogSelectDate.
            arguments.putSerializable(BUNDLE_KEY_START_DATE, startDate)
            arguments.putSerializable(BUNDLE_KEY_END_DATE, endDate)
            dialog.arguments = arguments
            dialog.mListener = listener
            dialog.show(supportFragmentManager, TAG)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        if (savedInstanceState != null) {
            // Only the due date is restored from the saved state here.
            mDueDate = savedInstanceState.getSerializable(BUNDLE_KEY_DUE_DATE) as Calendar?
        }

        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_add_task, null)

        mTitleTextInputLayout = view.findViewById(R.id.dialogAddTask_titleTextInputLayout)
        mTitleEditText = view.findViewById(R.id.dialogAddTask_titleTextInputEditText)
        mTitleEditText?.addTextChangedListener(TitleTextWatcher())

        mDueDateTextView = view.findViewById(R.id.dialogAddTask_dueDateTextView)
        mDueDateTextView?.setOnClickListener { openDialogSelectDate() }
        // Shows the restored date at once, or the hint when there is none.
        updateDueDate()

        val dialog = AlertDialog.Builder(activity)
                .setTitle(R.string.dialogAddTask_titleText)
                .setView(view)
                .setPositiveButton(R.string.dialogAddTask_addButtonText, null)
                .setNegativeButton(R.string.dialogAlert_cancelButtonText, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface?, which: Int) {
                        Log.d(TAG, "DialogAddTask Cancel button clicked")
                        dismiss()
                    }
                })
                .create()

        // A tap outside does not cancel the dialog, but the back key still can.
        dialog.setCanceledOnTouchOutside(false)

        // The Add button gets its listener once it exists, so an empty title keeps the dialog open
        // with its error.
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
                // The title is trimmed, so spaces alone count as empty; e.g. "  Buy  " is passed
                // on as "Buy".
                val taskName = mTitleEditText?.text?.toString()?.trim() ?: ""
                if (taskName.isEmpty()) {
                    mTitleTextInputLayout?.error = getString(R.string.dialogAddTask_titleErrorText)
                } else {
                    Log.d(TAG, "DialogAddTask Add button clicked")
                    // mDueDate may be null here when no date was picked.
                    mListener?.onTaskAdded(taskName, mDueDate)
                    dismiss()
                }
            }
        }

        return dialog
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saving the due date lets onCreateDialog restore it after re-creation.
        outState.putSerializable(BUNDLE_KEY_DUE_DATE, mDueDate)
        super.onSaveInstanceState(outState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // After a re-creation the host activity is the listener again.
        if (context is DialogAddTaskListener) {
            mListener = context
        }
    }

    override fun onDetach() {
        // After detach, neither onTaskAdded nor the dismissed callback is delivered.
        mListener = null
        super.onDetach()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // This runs for Cancel, for Add and for any other dismissal.
        mListener?.onDialogAddTaskDismissed()
        super.onDismiss(dialog)
    }

    /**
     * The picker opens on the chosen date, or today, bounded by the project's start and due
     * dates; without a start date nothing before today can be picked.
     */
    private fun openDialogSelectDate() {
        // Starts as now and is replaced by the start date when one was given.
        val minDate = Calendar.getInstance()
        (arguments?.getSerializable(BUNDLE_KEY_START_DATE) as Date?)?.let { minDate.time = it }

        // Stays null when the project has no end date.
        var maxDate: Calendar? = null
        (arguments?.getSerializable(BUNDLE_KEY_END_DATE) as Date?)?.let {
            maxDate = Calendar.getInstance()
            maxDate!!.time = it
        }

        // The result comes back to this fragment through onDateSelected, because it is passed here
        // as the listener.
        DialogDatePicker.show(childFragmentManager, mDueDate, minDate, maxDate, this, false)
    }

    override fun onDateSelected(dateSelected: Calendar) {
        // The picked Calendar is kept as given and shown at once.
        mDueDate = dateSelected
        updateDueDate()
    }

    private fun updateDueDate() {
        val dueDate = mDueDate
        if (dueDate != null) {
            // Formatted month first with a two-digit year, per DATE_PATTERN.
            val dueDateText = BlCommon.convertDate(dueDate.time, DATE_PATTERN)
            mDueDateTextView?.text = dueDateText
            // The formatted date is put into the screen-reader text as well.
            mDueDateTextView?.contentDescription = String.format(getString(R.string.activityProjectEditBase_contentDescriptionDueDateText), dueDateText)
        } else {
            // With no date, the hint and a screen-reader text for no selected date are shown.
            mDueDateTextView?.text = getString(R.string.dialogAddTask_dueDateHintText)
            mDueDateTextView?.contentDescription = getString(R.string.activityTaskEditBase_contentDescriptionNoDateSelectedText)
        }
    }

    /**
     * Clears the title error as the user types, and with accessibility on announces the characters
     * left when the title reaches 65 of its 75 characters.
     */
    private inner class TitleTextWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

        override fun afterTextChanged(editable: Editable?) {
            // Any edit clears the empty-title error set by the Add button.
            mTitleTextInputLayout?.error = null
            val textLength = editable?.length ?: 0
            // The check is equality, not at-least, so one announcement is made each time the
            // length reaches exactly 65.
            if (textLength == TITLE_LENGTH_ANNOUNCED && BlCommon.isAccessibilityEnabled(requireContext())) {
                // At 65 characters this gives 75 - 65 = 10 left.
                val charactersLeft = MAX_TITLE_LENGTH - textLength
                val contentDescription = String.format(getString(R.string.dialogAddTask_characterCountContentDescription), charactersLeft.toString())
                BlCommon.announceForAccessibility(requireContext(), contentDescription)
            }
        }
    }
}
