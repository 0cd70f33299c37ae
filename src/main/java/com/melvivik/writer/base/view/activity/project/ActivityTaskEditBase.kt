/*
 * Provides the shared screen for editing one task, which subclasses fill and finish through three
 * abstract button hooks. onCreate reads optional start and end dates from the intent as bounds for
 * the date picker and inflates the layout. After that, subclasses call initUI and updateValues,
 * which both look views up by id. The due date is kept in taskDueDate and shown in the due-date
 * view, and picks from DialogDatePicker come back through onDateSelected. A failed server call
 * shows a snackbar chosen by error type and, when the stored project data can be found, logs a
 * failure analytics event.
 */
package com.melvivik.writer.base.view.activity.project

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button

import androidx.constraintlayout.widget.ConstraintLayout

import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar
import com.melvivik.writer.base.util.ui.input.CustomInputBaseLayout
import com.melvivik.writer.base.util.ui.input.CustomInputLayout
import com.melvivik.writer.base.util.ui.input.CustomInputTextLayout
import com.melvivik.writer.base.view.activity.ActivityBase
import com.melvivik.writer.base.view.dialog.DialogDatePicker
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategoryItem
import com.melvivik.writer.lib.projects.model.project.PWProject

import java.util.Calendar
import java.util.Date

/**
 * An activity class that, in conjunction with sub-classes, enables the user
 * to edit a task.
 */
abstract class ActivityTaskEditBase : ActivityBase(), DialogDatePicker.DialogDatePickerListener {

    private var taskTitle = ""
    /**
     * Null means no due date. It is set by updateValues and onDateSelected, opens the picker on
     * that date, and drives the due-date content description.
     */
    private var taskDueDate: Calendar? = null
    /**
     * Lower bound passed to the date picker. It holds the moment the activity was built unless the
     * intent carries a start date.
     */
    private var minDate = Calendar.getInstance()
    /**
     * Upper bound passed to the date picker. It stays null, which is passed on as is, unless the
     * intent carries an end date.
     */
    private var maxDate: Calendar? = null


    abstract fun onCancelButtonClicked()
    /**
     * Called only after the title passes validation. The date comes from the due-date view's own
     * selection and may be null.
     */
    abstract fun onDoneButtonClicked(updatedTaskTitle: String, taskDueDate: Calendar?)
    abstract fun onDeleteButtonClicked()


    /**
     * Base method that defines the layout for the inherited class.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_edit_base)

        // Each extra is optional, and a missing one leaves its bound at the default set on the
        // field.
        if (intent != null) {
            val hasStartDate = intent.hasExtra(INTENT_EXTRA_TASK_START_DATE)
            if (hasStartDate) {
                // The cast expects the extra to be a Date, so any other serialized type throws
                // ClassCastException here.
                val date = intent.getSerializableExtra(INTENT_EXTRA_TASK_START_DATE) as Date
                minDate = Calendar.getInstance()
                minDate.time = date
            }

            val hasEndDate = intent.hasExtra(INTENT_EXTRA_TASK_END_DATE)
            if (hasEndDate) {
                val date = intent.getSerializableExtra(INTENT_EXTRA_TASK_END_DATE) as Date
                maxDate = Calendar.getInstance()
                maxDate!!.time = date
            }
        }

        // setContentView must run first, because this and every later findViewById call resolve
        // ids in the layout set above.
        val rootLayout = findViewById<ConstraintLayout>(R.id.activityTaskEditBase_mainConstraintLayout)
        UiCommon.setupSurface(rootLayout, this)
    }


    /**
     * Initializes the UI of the activity.
     *
     * @param actionBarTitle the title for the Action Bar.
     */
    protected fun initUI(actionBarTitle: String) {

        // Sets the title and wires the Cancel and Done handlers before the fields are configured.
        updateToolbar(actionBarTitle)

        if (taskTitle.isNotEmpty()) {
            val editText = findViewById<CustomInputTextLayout>(R.id.activityTaskEditBase_taskTitleCustomInputTextLayout)
            editText.setText(taskTitle)
        }

        val taskTitleLayout = findViewById<CustomInputTextLayout>(R.id.activityTaskEditBase_taskTitleCustomInputTextLayout)
        taskTitleLayout.setCustomBaseInputLayoutListener(object : CustomInputBaseLayout.CustomBaseInputLayoutListener {

            override fun onTextLengthChanged(view: View?, textLength: Int) {

                // The announcement fires only when the length lands exactly on 65. For example, 75
                // - 65 gives 10, which is formatted into the string as "10". It also requires
                // accessibility to be enabled, so typing past 65 without landing on it announces
                // nothing.
                val maxInputLength = 75
                if (textLength == 65) {
                    if (BlCommon.isAccessibilityEnabled(this@ActivityTaskEditBase)) {
                        val charactersLeft = maxInputLength - textLength
                        val formatString = getString(R.string.dialogAddTask_characterCountContentDescription)
                        val contentDescription = String.format(formatString, charactersLeft.toString())
                        BlCommon.announceForAccessibility(this@ActivityTaskEditBase, contentDescription)
                    }
                }
            }

            override fun onClicked(view: View?, layoutMode: CustomInputBaseLayout.CustomTextInputLayoutMode) {}
            override fun onTextCleared(view: View?) {}
        })


        val dueDateLayout = findViewById<CustomInputLayout>(R.id.activityTaskEditBase_taskDueDateCustomInputLayout)
        val datePattern = "MM/dd/yy"
        // Uses whatever taskDueDate holds at this point. If it is null, the view gets the no-date
        // content description.
        dueDateLayout.setDate(taskDueDate, datePattern, getContentDescriptionForDueDate())

        val taskDueDateLayout = findViewById<CustomInputLayout>(R.id.activityTaskEditBase_taskDueDateCustomInputLayout)
        taskDueDateLayout.setCustomBaseInputLayoutListener(object : CustomInputBaseLayout.CustomBaseInputLayoutListener {

            override fun onClicked(view: View?, layoutMode: CustomInputBaseLayout.CustomTextInputLayoutMode) {

                // Opens the picker only when the click came from the due-date layout itself.
                if (view == findViewById<View>(R.id.activityTaskEditBase_taskDueDateCustomInputLayout)) {
                    openDialogSelectDate()
                }
            }

            override fun onTextCleared(view: View?) {}
            override fun onTextLengthChanged(view: View?, textLength: Int) {}
        })

        // The Delete button is shown only when the title passed in equals the edit-task string
        // resource. Any other title, such as an add-task title, hides it.
        if (actionBarTitle == getString(R.string.activityTaskEditBase_editTaskTitle)) {
            val delete = findViewById<Button>(R.id.activityTaskEditBase_deleteButton)
            delete.visibility = View.VISIBLE

            // This resolves the same delete button as the line above, so the click listener is
            // attached to the visible button.
            val editBtn = findViewById<Button>(R.id.activityTaskEditBase_deleteButton)
            editBtn.setOnClickListener {
                Log.d(TAG, "Delete button clicked.")
                onDeleteButtonClicked()
            }
        } else {
            val delete = findViewById<Button>(R.id.activityTaskEditBase_deleteButton)
            delete.visibility = View.GONE
        }
    }


    /**
     * Updates the toolbar in the activity.
     */
    private fun updateToolbar(actionBarTitle: String) {

        val actionBar = findViewById<CustomActionBar>(R.id.activityTaskEditBase_customActionBar)
        actionBar.setTitle(actionBarTitle)

        val toolbar = findViewById<CustomActionBar>(R.id.activityTaskEditBase_customActionBar)
        toolbar.setCustomActionBarListener(object : CustomActionBar.CustomActionBarListener {

            // Left is Cancel and Right is Done. Any other item is only logged.
            override fun onActionbarClicked(menuItem: CustomActionBar.MenuItem, extras: Bundle?) {
                when (menuItem) {
                    CustomActionBar.MenuItem.Left -> {
                        onCancelButtonClicked()
                    }
                    CustomActionBar.MenuItem.Right -> {
                        processDoneButtonClicked()
                    }
                    else -> {
                        Log.d(TAG, "Clicked item: $menuItem")
                    }
                }
            }
        })

        val actionBarView = findViewById<CustomActionBar>(R.id.activityTaskEditBase_customActionBar)
        // Title focus is requested after the title and listener are set.
        actionBarView.focusTitleView()
    }


    /**
     * Updates values to be displayed in the Activity UI.
     */
    protected fun updateValues(checklistCategoryItem: PWChecklistCategoryItem?) {

        // A null item leaves the screen unchanged, including taskDueDate.
        if (checklistCategoryItem != null) {

            val itemTitle = checklistCategoryItem!!.itemTitle
            if (itemTitle != null) {
                val itemTitleCustomInputTextLayout = findViewById<CustomInputTextLayout>(R.id.activityTaskEditBase_taskTitleCustomInputTextLayout)
                itemTitleCustomInputTextLayout.setText(itemTitle)
            }

            // For an item that cannot be edited, the title is locked, its character count is shown
            // and its input background is removed.
            if (!checklistCategoryItem!!.itemIsEditable) {
                val itemTitleCustomInputTextLayout = findViewById<CustomInputTextLayout>(R.id.activityTaskEditBase_taskTitleCustomInputTextLayout)
                itemTitleCustomInputTextLayout.setEditable(false)

                val textLayout = findViewById<CustomInputTextLayout>(R.id.activityTaskEditBase_taskTitleCustomInputTextLayout)
                textLayout.showTextCount()

                val taskTitleCustomInputTextLayout = findViewById<CustomInputTextLayout>(R.id.activityTaskEditBase_taskTitleCustomInputTextLayout)
                taskTitleCustomInputTextLayout.removeBackground()
            }

            if (checklistCategoryItem!!.itemDueDate != null) {

                // The stored date is parsed with the yyyy-MM-dd pattern. The result is kept in
                // taskDueDate so the picker opens on it and the content description matches.
                val dueDate = checklistCategoryItem!!.getItemDueDate("yyyy-MM-dd")
                taskDueDate = dueDate

                val datePattern = "MM/dd/yy"
                val taskDueDateCustomInputLayout = findViewById<CustomInputLayout>(R.id.activityTaskEditBase_taskDueDateCustomInputLayout)
                taskDueDateCustomInputLayout.setDate(dueDate, datePattern, getContentDescriptionForDueDate())
            }
        }
    }


    /**
     * Processes logic relevant to when the Done button is clicked on the action bar.
     */
    private fun processDoneButtonClicked() {

        val taskTitleLayout = findViewById<CustomInputTextLayout>(R.id.activityTaskEditBase_taskTitleCustomInputTextLayout)

        // If the title fails validation, nothing is called and the screen stays open.
        val isTitleValid = taskTitleLayout.isInputTextValid()

        if (isTitleValid) {
            val taskTitle = taskTitleLayout.getText()
            // The date is read from the view's selection rather than from taskDueDate, so it
            // reflects what the due-date view currently holds.
            val updatedTaskDueDate = findViewById<CustomInputLayout>(R.id.activityTaskEditBase_taskDueDateCustomInputLayout).getSelectedDate()
            onDoneButtonClicked(taskTitle, updatedTaskDueDate)
        }
    }


    /**
     * Opens up the date picker dialog.
     */
    private fun openDialogSelectDate() {

        // Any of these may be null except minDate. A null current date lets the dialog pick its
        // own starting date, and a null maxDate is passed through as no upper bound.
        val currentDate = taskDueDate
        val minDate = minDate
        val maxDate = maxDate

        DialogDatePicker.show(supportFragmentManager, currentDate, minDate, maxDate, this)
    }


    /**
     * Callback method from [DialogDatePicker.DialogDatePickerListener]
     * triggered after a date has been selected on the dialog.
     * The method updates the date on the edit text view accordingly.
     *
     * @param date the date selected on the dialog.
     */
    override fun onDateSelected(date: Calendar) {

        // The field is updated before the view so the content description built below describes
        // the new date.
        taskDueDate = date

        val datePattern = "MM/dd/yy"
        val taskDueDateCustomInputLayout = findViewById<CustomInputLayout>(R.id.activityTaskEditBase_taskDueDateCustomInputLayout)
        taskDueDateCustomInputLayout.setDate(taskDueDate, datePattern, getContentDescriptionForDueDate())
    }


    /**
     * Returns content description for the due date.
     *
     * @return the content description.
     */
    private fun getContentDescriptionForDueDate(): String {

        // With a date set, the date is rendered as two-digit month/day/year and inserted into the
        // due-date format string. Otherwise a fixed no-date string is returned.
        if (taskDueDate != null) {

            val formatString = getString(R.string.activityProjectEditBase_contentDescriptionDueDateText)
            val dueDate = BlCommon.convertDate(taskDueDate!!.time, "MM/dd/yy")

            return String.format(formatString, dueDate)

        } else {
            return getString(R.string.activityTaskEditBase_contentDescriptionNoDateSelectedText)
        }
    }


    /**
     * Sends a checklist analytics event using the [EventLogger].
     *
     * @param selectedProject the project the checklist item belongs to
     * @param projectChecklist the checklist categories of the project
     * @param checklistCategoryItem the checklist item related to the event
     * @param eventTag GTM event tag for the event
     * @param eventKey GTM event key for the event
     * @param screenName Name of the screen
     * @param responseStatus status of the server response
     * @param debugMessage optional debug message
     */
    protected fun sendChecklistAnalyticsEvent(
        selectedProject: PWProject,
        projectChecklist: List<PWChecklistCategory>,
        checklistCategoryItem: PWChecklistCategoryItem,
        eventTag: String,
        eventKey: String,
        screenName: String,
        responseStatus: String,
        debugMessage: String? = null
    ) {

        // These are vars because a rearrange event clears them below.
        var taskId: String? = checklistCategoryItem.itemId
        var taskName: String? = checklistCategoryItem.itemTitle
        var taskStatus: String? = null
        var categoryName = ""
        var categoryId = ""

        // The last category whose id matches wins. If none matches, both values stay empty strings
        // and are still sent.
        for (category in projectChecklist) {
            if (category.categoryId == checklistCategoryItem.categoryId) {
                categoryId = category.categoryId!!
                categoryName = category.categoryName!!
            }
        }

        // A status event gets "complete" or "incomplete" from the item. A rearrange event drops
        // the task id, name and status. Any other key keeps the id and name with a null status.
        when (eventKey) {
            "checklist_item_status" -> {

                taskStatus = if (checklistCategoryItem.itemIsComplete) {
                    "complete"
                } else {
                    "incomplete"
                }
            }
            "checklist_item_rearrange" -> {
                taskId = null
                taskName = null
                taskStatus = null
            }
        }

        // Any exception while building or pushing the event is only logged, so analytics problems
        // never reach the caller.
        try {
            val gtmEvent = EventLogger.GTMEvent.Builder(
                this,
                eventTag,
                eventKey,
                screenName,
                responseStatus
            )!!

            with(gtmEvent) {
                setChecklistEvent(
                    selectedProject.getProjectId(),
                    selectedProject.getProjectName(),
                    taskId,
                    taskName,
                    categoryId,
                    categoryName,
                    taskStatus
                )

                setDebugMessage(debugMessage)
            }

            EventLogger.getInstance(this).pushEvent(gtmEvent.build())

        } catch (ex: Exception) {
            Log.d(TAG, "Exception Occurred: " + ex.message)
        }
    }


    /**
     * Callback method for when a response from the server is unsuccessful.
     *
     * @param errorEvent the error returned by the server call.
     * @param checklistCategoryItem the checklist item the call was made for, if any.
     * @param eventTag GTM event tag for the event.
     * @param eventKey GTM event key for the event.
     * @param screenName Name of the screen.
     */
    fun onUnsuccessfulResponse(errorEvent: PWErrorEvent, checklistCategoryItem: PWChecklistCategoryItem?, eventTag: String, eventKey: String,
                               screenName: String) {

        // This delegates to the base class's one-argument handler, then adds the
        // checklist-specific handling below.
        super.onUnsuccessfulResponse(errorEvent)

        // The progress dialog is hidden first, whatever the error type.
        hideProgressDialog()

        val dialogMessageText = getString(R.string.dialogCustom_ErrorMessageDefaultText)
        val dialogMessage = dialogMessageText + " " + errorEvent.errorMessage
        // Only error types -21, -20 and -22 show a snackbar, with the update, add and delete
        // failure text respectively. Any other type is only logged here.
        Log.d(TAG, dialogMessage)

        // Error types of the checklist item update, add and delete calls
        when (errorEvent.errorType) {
            -21 -> {
                val activitySnackbarRootView = findViewById<ConstraintLayout>(R.id.activityTaskEditBase_mainConstraintLayout)
                val snackbarText = getString(R.string.fragmentProjectChecklist_errorUpdateChecklistItemText)
                UiCommon.showSnackBar(activitySnackbarRootView, snackbarText)
            }
            -20 -> {
                val activitySnackbarRootView = findViewById<ConstraintLayout>(R.id.activityTaskEditBase_mainConstraintLayout)
                val snackbarText = getString(R.string.fragmentProjectChecklist_errorAddChecklistItemText)
                UiCommon.showSnackBar(activitySnackbarRootView, snackbarText)
            }
            -22 -> {
                val activitySnackbarRootView = findViewById<ConstraintLayout>(R.id.activityTaskEditBase_mainConstraintLayout)
                val snackbarText = getString(R.string.fragmentProjectChecklist_errorDeleteChecklistItemText)
                UiCommon.showSnackBar(activitySnackbarRootView, snackbarText)
            }
        }

        val formatString = getString(R.string.analytics_debugMessageError)
        // Error code, message and description are filled into the format string in that order.
        val debugMessage = String.format(formatString, errorEvent.errorCode, errorEvent.errorMessage, errorEvent.errorDescription)

        // A failure event is sent only when an item is given and a stored project summary for it
        // is found. A null service project makes the lookup yield null, so nothing is sent.
        if (checklistCategoryItem != null) {

            val writerApplication = WriterApplication.getInstance()
            val serviceProject = writerApplication.getServiceProject()
            val pwSavedChecklistData = serviceProject?.getStoredProjectSummaryRelevantTo(checklistCategoryItem)

            if (pwSavedChecklistData != null) {

                val selectedProject = pwSavedChecklistData.project
                val checklists = pwSavedChecklistData.checklists

                // The project and checklists from the stored summary are asserted non-null, and
                // the status is always "failure".
                sendChecklistAnalyticsEvent(
                    selectedProject!!,
                    checklists!!,
                    checklistCategoryItem,
                    eventTag,
                    eventKey,
                    screenName,
                    "failure",
                    debugMessage
                )
            }
        }

        // Runs on every path through this method, including when no analytics event was sent.
        resetOrientationAfterDelay()
    }


    companion object {

        private val TAG: String = ActivityTaskEditBase::class.java.simpleName
        /**
         * Keys under which callers pass java.util.Date values that bound the selectable due date.
         */
        const val INTENT_EXTRA_TASK_START_DATE = "intent_extras_task_start_date"
        const val INTENT_EXTRA_TASK_END_DATE = "intent_extras_task_end_date"
    }
}
