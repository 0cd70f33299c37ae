/*
 * Drives a shared form for creating or editing a writing project: subclasses decide what save,
 * cancel, delete, archive and success mean, and this base owns the fields, pickers, validation and
 * the exchange with the project service. The form's state lives in private members (title, due
 * date and time, citation style, type, length and unit, milestones), which onSaveInstanceState
 * writes and onCreate reads back. The field values and listeners are wired only when a subclass
 * calls initUI, and updateValues loads an existing project into them. Each picker or dialog
 * reports through a listener interface; the callback updates one member and then redraws its
 * field. Saving validates, builds a PWProject and hands it to onSaveButtonClicked, while the
 * request flags decide whether onResume listens for service statuses, which in turn drive progress
 * dialogs, replayed actions, results and error messages.
 */
package com.melvivik.writer.base.view.activity.project

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch

import androidx.core.app.ActivityCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.material.snackbar.Snackbar
import com.melvivik.libs.tooltips.NexusTooltip
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.model.service.ServiceConst
import com.melvivik.writer.base.tool.calendar.WriterCalendar
import com.melvivik.writer.base.tool.receivers.ServiceBroadCastReceiver
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar
import com.melvivik.writer.base.util.ui.error.CustomErrorLayout
import com.melvivik.writer.base.util.ui.input.CustomInputBaseLayout
import com.melvivik.writer.base.util.ui.input.CustomInputLayout
import com.melvivik.writer.base.util.ui.input.CustomInputTextLayout
import com.melvivik.writer.base.view.activity.ActivityBase
import com.melvivik.writer.base.view.dialog.BottomSheetDialogBase
import com.melvivik.writer.base.view.dialog.DialogDatePicker
import com.melvivik.writer.base.view.dialog.DialogHourPicker
import com.melvivik.writer.base.view.dialog.project.BottomSheetDialogProjectLengthUnit
import com.melvivik.writer.base.view.dialog.project.DialogAddEmailAlert
import com.melvivik.writer.base.view.dialog.project.DialogSelectCitationStyle
import com.melvivik.writer.base.view.dialog.project.DialogSelectMenuItem
import com.melvivik.writer.base.view.dialog.project.DialogSelectProjectType
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategoryItem
import com.melvivik.writer.lib.projects.model.project.PWLengthCountedIn
import com.melvivik.writer.lib.projects.model.project.PWMilestone
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.model.project.PWProjectStyle
import com.melvivik.writer.lib.projects.model.project.PWProjectType
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.melvivik.writer.lib.projects.tool.callback.project.PWUserEmailAddCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWUserEmailRequestCallback

import java.util.ArrayList
import java.util.Calendar

/**
 * Implements every dialog, picker, tooltip, service and email callback interface itself, so each
 * helper is handed `this` and reports back into the members below.
 */
abstract class ActivityProjectEditBase : ActivityBase(), View.OnClickListener, PWUserEmailRequestCallback, PWUserEmailAddCallback,
    DialogAddEmailAlert.FragmentDialogAddEmailAlertListener, DialogDatePicker.DialogDatePickerListener,
    ServiceBroadCastReceiver.ServiceBroadCastReceiverListener, CustomInputBaseLayout.CustomBaseInputLayoutListener, DialogSelectMenuItem.DialogSelectMenuItemListener,
    BottomSheetDialogBase.BottomSheetDialogBaseListener, DialogHourPicker.DialogTimePickerListener, NexusTooltip.OnDismissListener{

    /**
     * Set to the create title in onCreate and replaced by updateToolbar; onDateSelected also uses
     * it as the title of its alert dialogs, falling back to an empty string.
     */
    private var mActionbarTitle: String? = null
    /**
     * Filled only from saved state and applied once by initUI; the live title is always read from
     * the text field, never mirrored back here.
     */
    private var mProjectTitle: String? = null
    /**
     * Defaults to MLA_8, the same fallback updateValues uses when a loaded project has no style,
     * so the citation field never shows an empty value.
     */
    private var mProjectStyle = PWProjectStyle.MLA_8
    /**
     * Stays null until the user picks a type or a loaded project supplies one; while null the type
     * field is left untouched and no type is set on the save request.
     */
    private var mProjectType: PWProjectType? = null
    /**
     * Holds both the due date and the due time in one Calendar. onTimeSelected changes it in
     * place, whereas onDateSelected swaps in the picker's Calendar after copying over the current
     * hour and minute.
     */
    private var mDueDate: Calendar = Calendar.getInstance()
    /**
     * Built lazily on the first email check and reused afterwards, so show and dismiss always act
     * on the same indefinite snackbar.
     */
    private var mEmailVerificationSnackBar: Snackbar? = null
    /**
     * Raw length text restored from saved state; it is parsed only during validation and saving,
     * straight from the field.
     */
    private var mProjectLength: String? = null
    /**
     * Null means no unit was chosen. Validation rejects a positive length without a unit, and
     * saving drops the length entirely if this is still null.
     */
    private var mProjectLengthCountedIn: PWLengthCountedIn? = null
    /**
     * Set by updateValues or saved state and used only to refuse due dates that would fall before
     * an existing milestone.
     */
    private var mMilestones: ArrayList<PWMilestone>? = null
    /**
     * Set by subclasses while a create is outstanding; it makes onResume listen again and lets
     * status 2143 replay the save. Create or update success and any unhandled status clear it.
     */
    protected var mIsCreateProjectRequested = false
    /**
     * Same role as the create flag for an update, replayed and cleared through the same status
     * branches.
     */
    protected var mIsUpdateProjectRequested = false
    /**
     * Marks an outstanding delete, replayed via onDeleteButtonClicked on status 2143 and cleared
     * by the delete success status or any unhandled status.
     */
    protected var mIsDeleteProjectRequested = false
    /**
     * Goes false as soon as the email switch is turned on and stays false until the email lookup,
     * the add-email step or disableEmailAlert settles, so a save cannot go out mid-check.
     */
    private var shouldProceedToSave = true
    /**
     * One receiver reused across pause and resume; releaseProjectService drops it in onDestroy.
     */
    private var mServiceBroadCastReceiver: ServiceBroadCastReceiver? = null
    private var mToolTipForToggleButtons: NexusTooltip? = null

    /**
     * Receives a request that has already passed validation plus the calendar switch state, so the
     * subclass can create the calendar entry alongside the save.
     */
    abstract fun onSaveButtonClicked( projectRequest: PWProject, addToCalendar: Boolean)
    /**
     * Called on the create or update success statuses with the project parcelled in the status
     * bundle, or null when the bundle lacks it.
     */
    abstract fun processSuccess(project: PWProject?)
    abstract fun onCancelButtonClicked()
    /**
     * Besides the delete button, this is also invoked when status 2143 arrives while a delete is
     * pending.
     */
    abstract fun onDeleteButtonClicked()
    abstract fun onArchiveButtonClicked()

    /**
     * Identifies the button by comparing the clicked view with a fresh lookup of each one; only
     * the update layout registers these two buttons.
     */
    override fun onClick(view: View?) {
        if (view == findViewById<Button>(R.id.activityProjectEditBase_deleteButton)) {
            onDeleteButtonClicked()
        } else if (view == findViewById<Button>(R.id.activityProjectEditBase_archiveButton)) {
            onArchiveButtonClicked()
        }
    }

    /**
     * Sets the layout, restores state and shows the toggle tooltip the first time, but leaves
     * field values and listeners to initUI.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_project_edit_base)

        val mainLayout : LinearLayout = findViewById(R.id.activityProjectEditBase_mainLinearLayout)
        UiCommon.setupSurface(mainLayout, this)

        //Init Title
        this.mActionbarTitle = getString(R.string.activityProjectCreateTitle)

        // A non-null bundle means the activity is being recreated, so every member comes from the
        // keys written in onSaveInstanceState.
        if (savedInstanceState != null) {
            this.mProjectTitle = savedInstanceState.getString(KEY_PROJECT_TITLE)
            // The safe cast falls back to the current moment if the saved entry is missing or of
            // another type.
            this.mDueDate = savedInstanceState.getSerializable(KEY_DUE_DATE) as? Calendar ?: Calendar.getInstance()
            this.mProjectType = savedInstanceState.getSerializable(KEY_PROJECT_TYPE) as PWProjectType?
            this.mProjectStyle = savedInstanceState.getSerializable(KEY_PROJECT_STYLE) as PWProjectStyle
            this.mProjectLength = savedInstanceState.getString(KEY_PROJECT_LENGTH)
            // A nullable cast is used because the unit is legitimately null when the user never
            // chose one.
            this.mProjectLengthCountedIn = savedInstanceState.getSerializable(KEY_PROJECT_LENGTH_UNIT) as PWLengthCountedIn?
            this.mMilestones = savedInstanceState.getParcelableArrayList<PWMilestone>(KEY_PROJECT_MILESTONES)

            // A restored length-unit bottom sheet still points at the destroyed activity; handing
            // it this instance routes its choice to onOptionSelected here.
            BottomSheetDialogProjectLengthUnit.updateBottomSheetDialogProjectLengthUnitListener(supportFragmentManager, this)
        } else {
            // A fresh form keeps today's date but starts the due time at 10:00, with seconds and
            // milliseconds left as they were from getInstance.
            this.mDueDate.set(Calendar.HOUR_OF_DAY, 10)
            this.mDueDate.set(Calendar.MINUTE, 0)
        }

        val context = this@ActivityProjectEditBase

        // 9910: tooltip id of the project create toggle buttons
        if(BlCommon.shouldShowTooltip(this, 9910)){
            // With accessibility on, no visual tooltip is shown; after five seconds the tooltip
            // title and subtext go into the calendar switch's content description and the tooltip
            // is recorded as shown.
            if(BlCommon.isAccessibilityEnabled(context)){
              try {
                  // The handler is created on the main thread in onCreate, so the delayed block
                  // runs there and can touch views.
                  Handler().postDelayed({
                      findViewById<Switch>(R.id.activityProjectEditBase_addToCalendarSwitch)?.contentDescription = "${getString(R.string.tooltips_projectCreateToggleButtonsTitle)}" +
                              "\n${getString(R.string.tooltips_projectCreateToggleButtonsSubText)}"
                      BlCommon.setTooltipShown(this, 9910)
                  }, 5000)
              }catch (e:Exception){
                  Log.d(TAG, "[Content description for Add to Calender]"+"Exception Occurred: ${e.message}")
                  e.printStackTrace()
              }
            }else {
                // Scrolls to the bottom first so the calendar switch used as the tooltip anchor is
                // on screen.
                onFocusView()
                // The tooltip points up from the calendar switch and passes this activity as its
                // dismiss listener, so onDismiss records it as shown.
                mToolTipForToggleButtons = BlCommon.getNexusTooltip(context,9910,findViewById<Switch>(R.id.activityProjectEditBase_addToCalendarSwitch),getString(R.string.tooltips_projectCreateToggleButtonsTitle),getString(R.string.tooltips_projectCreateToggleButtonsSubText),android.view.Gravity.TOP,this)
                mToolTipForToggleButtons?.show()
                fixOrientation()
            }
        }
        mToolTipForToggleButtons = null
    }

    /**
     * Ignores the tooltipId it receives and always records tooltip 9910, the only tooltip this
     * screen creates.
     */
    override fun onDismiss(tooltip: NexusTooltip?, tooltipId: Int) {
        BlCommon.setTooltipShown(this, 9910)
    }


    /**
     * Posting defers the scroll until after layout, when the height is known; scrolling to y equal
     * to the view height is clamped by ScrollView to its bottom.
     */
    fun onFocusView() {
        findViewById<ScrollView>(R.id.activityProjectEditBase_projectCreateScollView).post(Runnable { findViewById<ScrollView>(R.id.activityProjectEditBase_projectCreateScollView).scrollTo(0, findViewById<ScrollView>(R.id.activityProjectEditBase_projectCreateScollView).height) })
    }

    /**
     * Statuses are only needed while a create, update or delete is outstanding; in that case the
     * receiver is registered again, since onPause removes it, and the service is asked for its
     * status, whose return value is ignored here.
     */
    override fun onResume() {
        super.onResume()

        Log.d(TAG, "[ActivityProjectEditBase:onResume]")

        if (WriterApplication.getInstance().isServiceProjectAvailable()) {
            if (mIsCreateProjectRequested || mIsUpdateProjectRequested || mIsDeleteProjectRequested) {
                registerServiceBroadcast()

                WriterApplication.getInstance().getServiceProject()?.getServiceStatus()
            }
        }
    }

    /**
     * Unregistering here means statuses sent while paused are missed, which is why onResume asks
     * for the status again when a request is still pending.
     */
    override fun onPause() {
        Log.d(TAG, "[ActivityProjectEditBase:onPause]")

        unregisterServiceBroadcast()

        super.onPause()
    }

    /**
     * Dropping the receiver reference here lets a later register build a new one rather than reuse
     * one bound to a finished activity.
     */
    override fun onDestroy() {
        Log.d(TAG, "[ActivityProjectEditBase:onDestroy]")

        releaseProjectService()

        super.onDestroy()
    }

    /**
     * Title and length come trimmed from their views, since typed text is never copied into the
     * members; the other values are already members.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val inputProjectName = findViewById<CustomInputTextLayout>(R.id.activityProjectEditBase_projectTitleCustomInputTextLayout).getText().trim().toString()
        outState.putString(KEY_PROJECT_TITLE, inputProjectName)
        outState.putSerializable(KEY_DUE_DATE, mDueDate)
        outState.putSerializable(KEY_PROJECT_TYPE, mProjectType)
        outState.putSerializable(KEY_PROJECT_STYLE, mProjectStyle)
        val inputProjectLength = findViewById<CustomInputTextLayout>(R.id.activityProjectEditBase_projectLengthCustomInputLayout).getText().trim().toString()
        outState.putString(KEY_PROJECT_LENGTH, inputProjectLength)
        outState.putSerializable(KEY_PROJECT_LENGTH_UNIT, mProjectLengthCountedIn)
        outState.putParcelableArrayList(KEY_PROJECT_MILESTONES, mMilestones)

        super.onSaveInstanceState(outState)
    }

    /**
     * Both grants must be present and granted, in the order UiCommon.CALENDAR_PERMISSIONS
     * requested them; any denial unchecks the calendar switch.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            REQ_CODE_PERMISSIONS -> {
                if (grantResults.isNotEmpty() && grantResults.size == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    // Permission is granted
                    Log.d(TAG, "Permission Granted for: Manifest.permission.READ_CALENDAR and Manifest.permission.WRITE_CALENDAR")
                } else {
                    // Unchecking fires the switch's change listener, which with isChecked false
                    // just relabels the switch to its off text.
                    findViewById<Switch>(R.id.activityProjectEditBase_addToCalendarSwitch)?.setChecked(false)
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Pushes the member state into the views and attaches all listeners; the delete and archive
     * buttons appear only when the given title equals the update title string.
     */
    protected fun initUI(actionBarTitle: String) {

        // Under accessibility the switch labels are blanked, and updateSwitchViewStatus then never
        // writes on or off text, leaving the content description to speak for them.
        if (BlCommon.isAccessibilityEnabled(this)) {
            findViewById<Switch>(R.id.activityProjectEditBase_emailAlertsSwitch)?.setText("");
            findViewById<Switch>(R.id.activityProjectEditBase_addToCalendarSwitch)?.setText("");
        }

        updateToolbar(actionBarTitle)

        // Only a non-blank restored title is written, so an empty restore leaves the field as it
        // is.
        if (mProjectTitle != null && !mProjectTitle.isNullOrBlank()) {
            findViewById<CustomInputTextLayout>(R.id.activityProjectEditBase_projectTitleCustomInputTextLayout).setText(mProjectTitle ?: "")
        }
        // Date and time are shown with patterns "MM/dd/yy" and "h:mm aa", e.g. 10:00 on 3 April
        // 2025 shows as 04/03/25 and 10:00 AM, and the content descriptions format the same way.
        findViewById<CustomInputLayout>(R.id.activityProjectEditBase_projectDueDateCustomInputLayout).setDate(mDueDate, "MM/dd/yy", getContentDescriptionForDueDate())
        findViewById<CustomInputLayout>(R.id.activityProjectEditBase_projectDueDateCustomInputLayout).setCustomBaseInputLayoutListener(this)
        findViewById<CustomInputLayout>(R.id.activityProjectEditBase_projectDueTimeCustomInputLayout).setTime(CustomInputLayout.SelectedTime(mDueDate), "h:mm aa", getContentDescriptionForDueTime())
        findViewById<CustomInputLayout>(R.id.activityProjectEditBase_projectDueTimeCustomInputLayout).setCustomBaseInputLayoutListener(this)
        setCitationValue()
        findViewById<CustomInputLayout>(R.id.activityProjectEditBase_projectCitationStyleCustomInputLayout).setCustomBaseInputLayoutListener(this)
        setProjectTypeValue()
        findViewById<CustomInputLayout>(R.id.activityProjectEditBase_projectTypeCustomInputLayout).setCustomBaseInputLayoutListener(this)
        setProjectLengthCountedInValue()
        findViewById<CustomInputLayout>(R.id.activityProjectEditBase_projectLengthUnitCustomInputLayout).setCustomBaseInputLayoutListener(this)

        if (mProjectLength != null && !mProjectLength.isNullOrBlank()) {
            findViewById<CustomInputTextLayout>(R.id.activityProjectEditBase_projectLengthCustomInputLayout).setText(mProjectLength ?: "")
        }

        // Mode is decided by string equality with the update title, so a subclass must pass
        // exactly that resource string to get the delete and archive buttons.
        if (actionBarTitle == getString(R.string.activityProjectUpdateTitle)) {
            findViewById<LinearLayout>(R.id.activityProjectEditBase_buttonLinearLayout).setVisibility(View.VISIBLE)

            findViewById<Button>(R.id.activityProjectEditBase_deleteButton).setOnClickListener(this)
            findViewById<Button>(R.id.activityProjectEditBase_archiveButton).setOnClickListener(this)
        } else {
            findViewById<LinearLayout>(R.id.activityProjectEditBase_buttonLinearLayout).setVisibility(View.GONE)
        }

        // Turning email alerts on blocks saving and starts the email lookup; turning them off only
        // relabels the switch and does not change shouldProceedToSave.
        findViewById<Switch>(R.id.activityProjectEditBase_emailAlertsSwitch)?.setOnCheckedChangeListener { _, isChecked ->
            Log.d(TAG, "[OnCheckedChangeListener] EmailAlertSwitch State: $isChecked")

            if(isChecked){
                shouldProceedToSave = false
                requestEmailAddress()
            }
            updateSwitchViewStatus(findViewById(R.id.activityProjectEditBase_emailAlertsSwitch))
        }

        // Turning the calendar switch on asks for the calendar permissions only when they are
        // missing; a denial unchecks it again in onRequestPermissionsResult.
        findViewById<Switch>(R.id.activityProjectEditBase_addToCalendarSwitch)?.setOnCheckedChangeListener { _, isChecked ->
            Log.d(TAG, "[OnCheckedChangeListener] CalendarAlertSwitch State: $isChecked")

            if(isChecked){
                checkCalendarPermissions()
            }
            updateSwitchViewStatus(findViewById(R.id.activityProjectEditBase_addToCalendarSwitch))
        }
    }

    /**
     * Writes on or off text to match the checked state, but only when accessibility is off,
     * matching initUI blanking the labels.
     */
    private fun updateSwitchViewStatus(switchView: Switch){
        if(switchView.isChecked) {
            if (!BlCommon.isAccessibilityEnabled(this)) {
                switchView?.setText(getString(R.string.activityProjectEditBase_switchOnText))
            }
        } else if (!BlCommon.isAccessibilityEnabled(this)) {
            switchView?.setText(getString(R.string.activityProjectEditBase_switchOffText))
        }
    }

    /**
     * Intentionally empty; the listener interface requires it and this screen has no use for
     * cleared text.
     */
    override fun onTextCleared(view: View?) {
    }

    override fun onTextLengthChanged(view: View?, textLength: Int) {

    }

    /**
     * Routes a field tap to its picker by comparing the view with each field's lookup; taps on
     * other views are ignored.
     */
    override fun onClicked(view: View?, layoutMode: CustomInputBaseLayout.CustomTextInputLayoutMode) {
        if (view == findViewById<CustomInputLayout>(R.id.activityProjectEditBase_projectDueDateCustomInputLayout)) {
            openDialogSelectDate()
        } else if (view == findViewById<CustomInputLayout>(R.id.activityProjectEditBase_projectDueTimeCustomInputLayout)) {
            openDialogSelectTime()
        } else if (view == findViewById<CustomInputLayout>(R.id.activityProjectEditBase_projectCitationStyleCustomInputLayout)) {
            openDialogSelectCitationStyle()
        } else if (view == findViewById<CustomInputLayout>(R.id.activityProjectEditBase_projectTypeCustomInputLayout)) {
            openDialogSelectProjectType()
        } else if (view == findViewById<CustomInputLayout>(R.id.activityProjectEditBase_projectLengthUnitCustomInputLayout)) {
            openBottomSheetProjectLength()
        }
    }

    /**
     * Stores the title, shows it and attaches the action bar listener: the left item cancels, the
     * right item runs the save path, and anything else is only logged.
     */
    private fun updateToolbar(actionBarTitle: String) {
        mActionbarTitle = actionBarTitle

        if (mActionbarTitle != null) {
            findViewById<CustomActionBar>(R.id.activityProjectEditBase_customActionBar)?.setTitle(mActionbarTitle ?: "")
        }

        findViewById<CustomActionBar>(R.id.activityProjectEditBase_customActionBar).setCustomActionBarListener(object : CustomActionBar.CustomActionBarListener {
            override fun onActionbarClicked(menuItem: CustomActionBar.MenuItem, bundle: Bundle?) {
                when (menuItem) {
                    CustomActionBar.MenuItem.Left -> {
                        // Back Arrow
                        onCancelButtonClicked()
                    }
                    CustomActionBar.MenuItem.Right -> {
                        // Save
                        processOnSaveButtonClicked()
                    }
                    else -> Log.d(TAG, "Clicked item: $menuItem")
                }
            }
        })

        findViewById<CustomActionBar>(R.id.activityProjectEditBase_customActionBar)?.focusTitleView()
    }

    /**
     * Permissions are requested asynchronously; the answer arrives in onRequestPermissionsResult
     * under REQ_CODE_PERMISSIONS.
     */
    private fun checkCalendarPermissions() {
        if (!hasCalendarPermissions()) {
            ActivityCompat.requestPermissions(this, UiCommon.CALENDAR_PERMISSIONS, REQ_CODE_PERMISSIONS)
        }
    }

    protected fun hasCalendarPermissions(): Boolean = UiCommon.checkRuntimePermissions(this, UiCommon.CALENDAR_PERMISSIONS)

    /**
     * Loads an existing project into fields and members. If initUI has already attached the switch
     * listeners, checking a switch here runs them, which starts the email lookup or the permission
     * request.
     */
    protected fun updateValues(projectToUpdate: PWProject, milestones: List<PWMilestone>?) {
        findViewById<CustomInputTextLayout>(R.id.activityProjectEditBase_projectTitleCustomInputTextLayout).setText(projectToUpdate.getProjectName())
        // Copies the time into the existing Calendar so mDueDate keeps its identity, then redraws
        // date and time from it.
        mDueDate.time = projectToUpdate.getProjectDueDate()
        findViewById<CustomInputLayout>(R.id.activityProjectEditBase_projectDueDateCustomInputLayout).setDate(mDueDate, "MM/dd/yy", getContentDescriptionForDueDate())
        findViewById<CustomInputLayout>(R.id.activityProjectEditBase_projectDueTimeCustomInputLayout).setTime(CustomInputLayout.SelectedTime(mDueDate), "h:mm aa", getContentDescriptionForDueTime())
        findViewById<CustomInputTextLayout>(R.id.activityProjectEditBase_projectLengthCustomInputLayout).setText(projectToUpdate.length ?: "")
        mProjectLengthCountedIn = projectToUpdate.lengthCountedIn

        if(mProjectLengthCountedIn != null) {
            // capitalize only upper-cases the first character, so a key such as abc shows as Abc;
            // onOptionSelected reverses this by upper-casing the whole option before valueOf.
            val projectLengthUnit = mProjectLengthCountedIn!!.key.capitalize()
            findViewById<CustomInputLayout>(R.id.activityProjectEditBase_projectLengthUnitCustomInputLayout).setText(projectLengthUnit, getContentDescriptionForProjectLengthUnit(projectLengthUnit))
        }

        // A missing style falls back to MLA_8, the same default as the member.
        mProjectStyle = projectToUpdate.getProjectStyle() ?: PWProjectStyle.MLA_8
        setCitationValue()

        mProjectType = projectToUpdate.getProjectType()
        setProjectTypeValue()

        findViewById<Switch>(R.id.activityProjectEditBase_emailAlertsSwitch)?.setChecked(projectToUpdate.isEmailAlerted())

        // The calendar switch mirrors whether the calendar holds an event for this project's id,
        // not a stored project flag.
        findViewById<Switch>(R.id.activityProjectEditBase_addToCalendarSwitch)?.setChecked(WriterCalendar.isCalendarEventAvailable(projectToUpdate.getProjectId()))

        // Kept only for the milestone check in onDateSelected; it is not shown in any field.
        mMilestones = milestones as ArrayList<PWMilestone>?
    }

    /**
     * Each content-description helper fills the single placeholder of its resource string with the
     * shown value.
     */
    private fun getContentDescriptionForCitationStyle(citationStyle: String): String {
        return String.format(getString(R.string.activityProjectEditBase_contentDescriptionCitationStyleText), citationStyle)
    }

    private fun getContentDescriptionForProjectType(projectType: String): String {
        return String.format(getString(R.string.activityProjectEditBase_contentDescriptionProjectTypeText), projectType)
    }

    private fun getContentDescriptionForProjectLengthUnit(projectLengthUnit: String): String {
        return String.format(getString(R.string.activityProjectEditBase_contentDescriptionProjectLengthUnitText), projectLengthUnit)
    }

    private fun getContentDescriptionForDueDate(): String {
        // Formats the due date with the same "MM/dd/yy" pattern the date field uses, so the spoken
        // and shown values agree.
        return String.format(getString(R.string.activityProjectEditBase_contentDescriptionDueDateText), BlCommon.convertDate(mDueDate.time, "MM/dd/yy"))
    }

    private fun getContentDescriptionForDueTime(): String {
        return String.format(getString(R.string.activityProjectEditBase_contentDescriptionDueTimeText), BlCommon.convertDate(mDueDate.time, "h:mm aa"))
    }

    /**
     * Looks up the display name through the citation dialog's static helper so the field and the
     * dialog list use the same names.
     */
    private fun getCitationValue(citationStyle: PWProjectStyle): String {
        return DialogSelectCitationStyle.getCitationName(this, citationStyle)
    }

    private fun setCitationValue() {
        val citationValue = getCitationValue(mProjectStyle)

        findViewById<CustomInputLayout>(R.id.activityProjectEditBase_projectCitationStyleCustomInputLayout).setText(citationValue, getContentDescriptionForCitationStyle(citationValue))
    }

    /**
     * Callers pass only a non-null type; setProjectTypeValue checks for null before calling.
     */
    private fun getProjectTypeValue(projectType: PWProjectType?): String {
        return DialogSelectProjectType.getProjectTypeName(this, projectType!!)
    }

    private fun setProjectTypeValue() {

        if(mProjectType != null) {
            val projectTypeValue = getProjectTypeValue(mProjectType)

            findViewById<CustomInputLayout>(R.id.activityProjectEditBase_projectTypeCustomInputLayout).setText(projectTypeValue, getContentDescriptionForProjectType(projectTypeValue))
        }
    }

    /**
     * With no unit chosen, the unit field keeps whatever it already shows.
     */
    private fun setProjectLengthCountedInValue() {
        if(mProjectLengthCountedIn != null) {
            val projectLengthUnit = mProjectLengthCountedIn!!.key.capitalize()
            findViewById<CustomInputLayout>(R.id.activityProjectEditBase_projectLengthUnitCustomInputLayout).setText(projectLengthUnit, getContentDescriptionForProjectLengthUnit(projectLengthUnit))
        }
    }

    /**
     * Saves only when validation passes and no email check is pending; otherwise focus moves to
     * the error layout.
     */
    private fun processOnSaveButtonClicked() {
        val isInputValidated = isInputValidated()

        if (isInputValidated && shouldProceedToSave) {

            val inputProjectName = findViewById<CustomInputTextLayout>(R.id.activityProjectEditBase_projectTitleCustomInputTextLayout).getText().trim().toString()
            val isEmailAlert = findViewById<Switch>(R.id.activityProjectEditBase_emailAlertsSwitch)?.isChecked ?: false
            val isAddToCalendar = findViewById<Switch>(R.id.activityProjectEditBase_addToCalendarSwitch)?.isChecked ?: false
            // The request starts with the trimmed title, the due date Calendar and both switch
            // states; length, style and type are added after.
            val projectRequest = PWProject(inputProjectName, mDueDate, isEmailAlert, isAddToCalendar)

            val inputProjectLength = findViewById<CustomInputTextLayout>(R.id.activityProjectEditBase_projectLengthCustomInputLayout).getText().trim().toString()
            val inputProjectLengthCountedIn = mProjectLengthCountedIn

            // The length is attached only with both text and unit. For example "0" with no unit
            // passes validation, since only a positive length needs a unit, and is then left off
            // the request.
            if (inputProjectLength.isNotEmpty() && inputProjectLengthCountedIn != null) {
                val length = inputProjectLength.toInt()
                projectRequest.setLength(length, inputProjectLengthCountedIn)
            }

            // Style is always sent because mProjectStyle is never null, while the type is sent
            // only once one is chosen.
            projectRequest.setProjectStyle(mProjectStyle)

            if(mProjectType != null) {
                projectRequest.setProjectType(mProjectType!!)
            }

            onSaveButtonClicked( projectRequest, isAddToCalendar)
        } else {
            findViewById<CustomErrorLayout>(R.id.activityProjectEditBase_projectCustomErrorLayout).focusTitleView()
        }
    }

    /**
     * Hands the picker the current due date and a fresh current-time Calendar; the answer returns
     * in onDateSelected.
     */
    private fun openDialogSelectDate() {
        DialogDatePicker.show(supportFragmentManager, mDueDate, Calendar.getInstance(), this)
    }

    /**
     * Refuses a date that would leave milestones or checklist items due after it, showing a count
     * and keeping the old due date. Example: milestones due on the 5th and 9th and a pick of the
     * 7th gives a count of 1 and an alert.
     */
    override fun onDateSelected(date: Calendar) {
        val numberOfMilestones = getNumberOfMilestonesBeyondSelectedDate(date, mMilestones)

        if(numberOfMilestones > 0){
            UiCommon.showAlertDialog(supportFragmentManager, mActionbarTitle ?: "",
                String.format(getString(R.string.dialogCustom_ErrorMilestonesBeyondProjectDueDateText), numberOfMilestones))

            return
        }

        // Checklist categories are read for the default project's id from the project service; if
        // the service is missing the list is null and counts as zero.
        val checklistCategories = WriterApplication.getInstance().getServiceProject()?.getChecklistForAStoredProjectSummary(WriterApplication.getInstance().getDefaultProject()?.getProjectId() ?: "")
        val numberOfChecklistItems = getNumberOfCategoryItemsBeyondSelectedDate(date, checklistCategories as ArrayList<PWChecklistCategory>?)

        if(numberOfChecklistItems > 0){

            UiCommon.showAlertDialog(supportFragmentManager, mActionbarTitle ?: "",
                String.format(getString(R.string.dialogCustom_ErrorChecklistCategoryItemsBeyondProjectDueDateText), numberOfChecklistItems))

            return
        }

        // Copies the current hour and minute onto the picked date so choosing a date never changes
        // the due time.
        date.set(Calendar.HOUR_OF_DAY, mDueDate.get(Calendar.HOUR_OF_DAY))
        date.set(Calendar.MINUTE, mDueDate.get(Calendar.MINUTE))
        this.mDueDate = date
        findViewById<CustomInputLayout>(R.id.activityProjectEditBase_projectDueDateCustomInputLayout).setDate(mDueDate, "MM/dd/yy", getContentDescriptionForDueDate())
    }

    private fun openDialogSelectTime() {
        // Opens the hour picker seeded with the current due hour and Calendar; the result comes
        // back through onTimeSelected.
        DialogHourPicker.show(supportFragmentManager, this, this.mDueDate.get(Calendar.HOUR_OF_DAY), this.mDueDate, true)
    }

    /**
     * Changes the hour and minute in place, leaving the date untouched, and redraws the time
     * field.
     */
    override fun onTimeSelected(hourOfDay: Int, minute: Int) {
        Log.d(TAG, "Selected time: HourOfDay[$hourOfDay] || Minute:[$minute]")

        mDueDate.set(Calendar.HOUR_OF_DAY, hourOfDay)
        mDueDate.set(Calendar.MINUTE, minute)

        findViewById<CustomInputLayout>(R.id.activityProjectEditBase_projectDueTimeCustomInputLayout).setTime(CustomInputLayout.SelectedTime(mDueDate), "h:mm aa", getContentDescriptionForDueTime())
    }

    /**
     * Counts milestones strictly after the selected instant, so one due at exactly that moment is
     * allowed; null or empty input yields 0.
     */
    private fun getNumberOfMilestonesBeyondSelectedDate(selectedDate: Calendar, milestones: ArrayList<PWMilestone>?): Int {

        var count = 0

        if (milestones != null && milestones.size > 0) {
            for (milestone: PWMilestone in milestones) {
                if (milestone.milestoneDueDate.time.after(selectedDate.time)) {
                    count++
                }
            }
        }

        return count
    }

    /**
     * Items without a due date are skipped; the others are parsed with "yyyy-MM-dd" and counted
     * when strictly after the selected instant.
     */
    private fun getNumberOfCategoryItemsBeyondSelectedDate(selectedDate: Calendar, checklistCategories: ArrayList<PWChecklistCategory>?): Int {
        var count = 0

        if (checklistCategories != null && checklistCategories.size > 0) {

            for (category: PWChecklistCategory in checklistCategories) {
                val items = category.categoryItems

                if (items != null && !items.isNullOrEmpty()) {
                    for (item: PWChecklistCategoryItem in items) {
                        if(item.itemDueDate != null && item.getItemDueDate("yyyy-MM-dd").time.after(selectedDate.time)){
                            count++
                        }
                    }
                }
            }
        }

        return count
    }

    /**
     * Opens the style dialog with the current style preselected; the choice comes back in
     * onCitationStyleSelected.
     */
    private fun openDialogSelectCitationStyle() {
        DialogSelectCitationStyle.show(supportFragmentManager, this, mProjectStyle)
    }

    override fun onCitationStyleSelected(styleNameSelected: String, styleSelected: PWProjectStyle) {
        Log.d(TAG, "Selected Style: $styleNameSelected :: $styleSelected")

        mProjectStyle = styleSelected

        setCitationValue()
    }

    /**
     * The type dialog receives the current type, possibly null when none is chosen yet.
     */
    private fun openDialogSelectProjectType() {
        DialogSelectProjectType.show(supportFragmentManager, this, mProjectType)
    }

    override fun onProjectTypeSelected(typeNameSelected: String, typeSelected: PWProjectType) {
        Log.d(TAG, "Selected Type: $typeNameSelected :: $typeSelected")

        mProjectType = typeSelected

        setProjectTypeValue()
    }

    /**
     * Passes the current unit in its displayed, capitalized form, or null when none is chosen.
     */
    private fun openBottomSheetProjectLength() {

        val projectLengthUnit = mProjectLengthCountedIn?.key

        BottomSheetDialogProjectLengthUnit.showBottomSheetDialogProjectLengthUnits(supportFragmentManager, this, projectLengthUnit?.capitalize())
    }

    /**
     * The option text is upper-cased and looked up with valueOf, so every option must match a
     * PWLengthCountedIn name ignoring case, or valueOf throws.
     */
    override fun onOptionSelected(bottomSheetId: Int, selectedOption: String) {
        Log.d(TAG, "BottomSheetID:$bottomSheetId || Selected Option: $selectedOption")

        mProjectLengthCountedIn = PWLengthCountedIn.valueOf(selectedOption.toUpperCase())

        setProjectLengthCountedInValue()
    }

    /**
     * Cancelling keeps the previous unit; the cancel is only logged.
     */
    override fun onDialogCanceled(bottomSheetId: Int) {
        Log.d(TAG, "Project length unit bottom sheet canceled.")
    }

    /**
     * Gathers every failing rule into one message list instead of stopping at the first. Examples:
     * "-3" adds the length error; "5" with no unit adds the unit error; "0" with no unit passes.
     */
    protected fun isInputValidated(): Boolean {
        var isInputValidated = true

        val errorText: ArrayList<String> = ArrayList()

        val isProjectNameValid = findViewById<CustomInputTextLayout>(R.id.activityProjectEditBase_projectTitleCustomInputTextLayout).isInputTextValid()

        if (!isProjectNameValid) {
            isInputValidated = false

            errorText.add(getString(R.string.activityProjectEditBase_errorProjectTitleText))
        }

        val inputProjectLength = findViewById<CustomInputTextLayout>(R.id.activityProjectEditBase_projectLengthCustomInputLayout).getText().trim().toString()
        val inputProjectLengthCountedIn = mProjectLengthCountedIn

        if (inputProjectLength.isNotEmpty()) {
            val length = inputProjectLength.trim().toInt()

            if (length < 0) {
                isInputValidated = false

                errorText.add(getString(R.string.activityProjectEditBase_errorProjectLengthText))
            } else if (length > 0 && inputProjectLengthCountedIn == null) {
                isInputValidated = false

                errorText.add(getString(R.string.activityProjectEditBase_errorProjectLengthUnitText))

                // The unit field's own check runs here only for its side effect on that field; the
                // returned value is ignored.
                findViewById<CustomInputLayout>(R.id.activityProjectEditBase_projectLengthUnitCustomInputLayout).isInputTextValid()
            }
        }

        // Verify Error Text
        if (isInputValidated) {
            // A passing form hides the error layout, so errors from an earlier attempt vanish once
            // every field is valid.
            findViewById<CustomErrorLayout>(R.id.activityProjectEditBase_projectCustomErrorLayout).hideView()
        } else {
            findViewById<CustomErrorLayout>(R.id.activityProjectEditBase_projectCustomErrorLayout).setTitleText(getString(R.string.activityProjectEditBase_errorViewTitleText))
            findViewById<CustomErrorLayout>(R.id.activityProjectEditBase_projectCustomErrorLayout).setErrorMessages(errorText)
            findViewById<CustomErrorLayout>(R.id.activityProjectEditBase_projectCustomErrorLayout).showView()
        }

        return isInputValidated
    }

    /**
     * Online, the lookup starts and an indefinite snackbar stays up until a callback hides it;
     * offline, a dialog is shown and the switch goes off, which also releases the save block.
     */
    private fun requestEmailAddress() {
        val context = this@ActivityProjectEditBase

        if (UiCommon.isNetworkConnected(context)) {
            PWProjectService.requestUserEmail(this)

            Log.d(TAG, "User email requested.")

            showEmailVerificationProgressBar()
        } else {
            UiCommon.showNetworkNotAvailableDialog(supportFragmentManager, context)

            disableEmailAlert()
        }
    }

    /**
     * Any successful reply, whatever isEmailAvailable says, leaves the switch on and allows saving
     * again.
     */
    override fun onRequestUserEmailSuccess(isEmailAvailable: Boolean?) {
        Log.d(TAG, "User Email request success. isAvailable:$isEmailAvailable")

        hideEmailVerificationProgressBar()

        shouldProceedToSave = true
    }

    /**
     * The progress snackbar is hidden first on every error path, then each branch decides what
     * happens to the switch.
     */
    override fun onRequestUserEmailError(errorEvent: PWErrorEvent) {

        hideEmailVerificationProgressBar()

        // Error code -984 opens the add-email dialog instead, leaving the switch on and saving
        // blocked until that dialog is answered.
        if (errorEvent.errorCode == -984) {
            showEmailVerificationDialog()
        } else {
            val errorMessage = "${getString(R.string.dialogCustom_ErrorMessageDefaultText)} ${errorEvent.errorMessage}"
            Log.d(TAG, errorMessage)

            // Only error type -40 also shows the message in a snackbar; every branch except -984
            // ends by unchecking the switch.
            if(errorEvent.errorType == -40) {
                val mView: View = findViewById<LinearLayout>(R.id.activityProjectEditBase_mainLinearLayout)
                val src = Snackbar.make(mView, errorMessage, Snackbar.LENGTH_LONG)
                src.show()
            }

            disableEmailAlert()
        }
    }

    private fun showEmailVerificationDialog() {
        DialogAddEmailAlert.show(supportFragmentManager)
    }

    /**
     * Only the "SAVE" button with a non-null address goes on to add the email; any other answer
     * unchecks the switch and re-enables saving.
     */
    override fun onDialogButtonClicked(buttonWhich: String, emailAddress: String?) {
        Log.d(TAG, "Selected: $buttonWhich, EmailAddress:$emailAddress")

        if (buttonWhich == "SAVE" && emailAddress != null) {
            addEmailAddress(emailAddress)
        } else {
            disableEmailAlert()
        }
    }

    /**
     * Creates the snackbar once on the main layout and reuses it; showing it again while visible
     * just keeps it up.
     */
    private fun showEmailVerificationProgressBar() {
        if (mEmailVerificationSnackBar == null) {
            val mView: View = findViewById<LinearLayout>(R.id.activityProjectEditBase_mainLinearLayout)
            mEmailVerificationSnackBar = Snackbar.make(mView, getString(R.string.activityProjectEditBase_emailVerificationRequestedText), Snackbar.LENGTH_INDEFINITE)
        }

        mEmailVerificationSnackBar?.show()
    }

    private fun hideEmailVerificationProgressBar() {
        mEmailVerificationSnackBar?.dismiss()
    }

    /**
     * Unchecking fires the switch listener, which relabels it to off, and saving is allowed again.
     */
    private fun disableEmailAlert() {
        findViewById<Switch>(R.id.activityProjectEditBase_emailAlertsSwitch)?.setChecked(false)

        shouldProceedToSave = true
    }

    /**
     * Shows a modal progress dialog while the address is added; offline it turns alerts off at
     * once.
     */
    private fun addEmailAddress(emailAddress: String) {

        val context = this@ActivityProjectEditBase

        if (UiCommon.isNetworkConnected(context)) {
            PWProjectService.addUserEmail(emailAddress, this)

            Log.d(TAG, "Add user email requested.")

            showProgressDialog(getString(R.string.dialogCustomProgress_addingUserEmailText))
        } else {
            UiCommon.showNetworkNotAvailableDialog(supportFragmentManager, context)

            disableEmailAlert()
        }
    }

    /**
     * false unchecks the switch; true leaves email alerts on. Either way saving is re-enabled at
     * the end.
     */
    override fun onAddUserEmailSuccess(isEmailAdded: Boolean?) {
        Log.d(TAG, "User Email added successfully. isAdded:$isEmailAdded")

        hideProgressDialog()

        if (isEmailAdded == null) {
            throw NullPointerException()
        } else if (!isEmailAdded) {
            disableEmailAlert()
        }

        shouldProceedToSave = true
    }

    /**
     * Only error type -41 gets a snackbar; every add-email failure turns alerts off and re-enables
     * saving.
     */
    override fun onAddUserEmailError(errorEvent: PWErrorEvent) {
        hideProgressDialog()

        val errorMessage = "${getString(R.string.dialogCustom_ErrorMessageDefaultText)} ${errorEvent.errorMessage}"

        Log.d(TAG, errorMessage)

        if(errorEvent.errorType == -41) {
            val mView: View = findViewById<LinearLayout>(R.id.activityProjectEditBase_mainLinearLayout)
            val src = Snackbar.make(mView, errorMessage, Snackbar.LENGTH_LONG)
            src.show()
        }

        disableEmailAlert()
    }


    //---- Service Interaction ----//

    protected fun registerServiceBroadcast() {
        // The receiver is built once with this activity as listener and reused across every later
        // registration.
        if (mServiceBroadCastReceiver == null) {
            mServiceBroadCastReceiver = ServiceBroadCastReceiver(this)
        }

        // One receiver instance is reused across registrations, dropped first so that a second
        // register does not deliver each status twice. The action string must match the
        // broadcast the project service sends.
        unregisterServiceBroadcast()
        // LocalBroadcastManager delivers only intents sent inside this app process with this exact
        // action.
        LocalBroadcastManager.getInstance(this).registerReceiver(mServiceBroadCastReceiver!!, IntentFilter("com.melvivik.writer.projects.broadcast"))
    }

    /**
     * LocalBroadcastManager returns quietly for a receiver that is not registered, which the
     * unconditional unregister in registerServiceBroadcast relies on.
     */
    private fun unregisterServiceBroadcast() {
        if (mServiceBroadCastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mServiceBroadCastReceiver!!)
        }
    }

    /**
     * Unregisters and drops the receiver so nothing holds this activity after it is destroyed.
     */
    private fun releaseProjectService() {
        unregisterServiceBroadcast()

        mServiceBroadCastReceiver = null
    }

    /**
     * Service statuses drive the rest of each request: start statuses show a progress dialog,
     * success statuses clear flags and hand off, and any unlisted status ends every pending
     * request.
     */
    override fun onServiceStatusReceived(serviceStatus: ServiceConst.ServiceStatus, bundle: Bundle?) {
        Log.d(TAG, "[onServiceStatusReceived:Base]Received Status:${serviceStatus.status}")

        when (serviceStatus.status) {
            // Replays whatever request is pending; a replayed save validates and reads the fields
            // afresh instead of reusing an earlier request object.
            2143 -> {
                if (mIsCreateProjectRequested || mIsUpdateProjectRequested) {
                    processOnSaveButtonClicked()
                }

                if (mIsDeleteProjectRequested) {
                    onDeleteButtonClicked()
                }
            }
            // Stops listening without touching the request flags, so a later onResume still
            // registers again if one is pending.
            2144 -> {
                unregisterServiceBroadcast()
            }
            2147 -> {
                Log.d(TAG, "Status: SERVICE_STATUS_PROJECT_CREATE_STARTED")

                showProgressDialog(getString(R.string.dialogCustomProgress_createProjectText))
            }
            // Create and update success share one branch: both flags clear before processSuccess
            // runs, so a subclass that starts another request there is not cancelled by this
            // reset.
            2146, 2148 -> {
                Log.d(TAG, "Status: SERVICE_STATUS_PROJECT_CREATE_SUCCESS |SERVICE_STATUS_PROJECT_UPDATE_SUCCESS")
                mIsCreateProjectRequested = false
                mIsUpdateProjectRequested = false

                hideProgressDialog()

                // The project is read only when the bundle carries the key
                // "extra_bundle_key_project"; otherwise processSuccess receives null.
                val project = if (bundle != null && bundle.containsKey("extra_bundle_key_project")) {
                    bundle.getParcelable<PWProject>("extra_bundle_key_project")
                } else {
                    null
                }

                processSuccess(project)
            }
            2145 -> {
                Log.d(TAG, "Status: SERVICE_STATUS_PROJECT_UPDATE_STARTED")

                showProgressDialog(getString(R.string.dialogCustomProgress_updateProjectText))
            }
            2149 -> {
                Log.d(TAG, "Status: SERVICE_STATUS_PROJECT_DELETE_STARTED")

                showProgressDialog(getString(R.string.dialogCustomProgress_deleteProjectText))
            }
            // The delete flag is cleared before finishing with the delete result.
            2150 -> {
                Log.d(TAG, "Status: SERVICE_STATUS_PROJECT_DELETE_SUCCESS")
                mIsDeleteProjectRequested = false

                hideProgressDialog()

                proceedToSuccessfulDelete()
            }

            2153 -> {
                Log.d(TAG, "Status: SERVICE_STATUS_PROJECT_ARCHIVE_STARTED")

                showProgressDialog(getString(R.string.dialogCustomProgress_archiveProjectText))
            }
            // Archive keeps no request flag, so this branch has nothing to clear before returning
            // the archive result.
            2154 -> {
                Log.d(TAG, "Status: SERVICE_STATUS_PROJECT_ARCHIVE_SUCCESS")

                hideProgressDialog()

                proceedToSuccessfulArchive()
            }
            else -> {
                Log.d(TAG, "[onServiceStatusReceived:else]Received Status:${serviceStatus.status}")
                mIsCreateProjectRequested = false
                mIsUpdateProjectRequested = false
                mIsDeleteProjectRequested = false

                hideProgressDialog()

                when (serviceStatus.status) {
                    2119 -> {
                        UiCommon.showNetworkNotAvailableDialog(supportFragmentManager, this)
                    }
                    2120, 2121 -> UiCommon.showSnackBarWithGenericError(this, findViewById(R.id.activityProjectEditBase_mainLinearLayout))
                    2122 -> showSessionExpiredDialog()
                    2123 -> UiCommon.showSnackBarWithGenericError(this, findViewById(R.id.activityProjectEditBase_mainLinearLayout))
                }


                resetOrientationAfterDelay()
            }
        }
    }

    /**
     * Returns RESULT_OK with response code 200 and action 9963 in the extras the caller reads,
     * then closes the screen.
     */
    private fun proceedToSuccessfulDelete() {
        Log.d(TAG, "Project Deleted Successfully.")

        val data = Intent()
                .putExtra("result_data_response_code", RESPONSE_CODE_SUCCESS)
                .putExtra("result_data_action", 9963)

        setResult(Activity.RESULT_OK, data)

        finish()
    }

    /**
     * Same shape as the delete result but with action 9975, so the caller can tell an archive from
     * a delete.
     */
    private fun proceedToSuccessfulArchive() {
        Log.d(TAG, "Project Archived Successfully.")

        val data = Intent()
                .putExtra("result_data_response_code", RESPONSE_CODE_SUCCESS)
                .putExtra("result_data_action", 9975)

        setResult(Activity.RESULT_OK, data)

        finish()
    }

    companion object {
        private val TAG = ActivityProjectEditBase::class.java.simpleName

        /**
         * Matched in onRequestPermissionsResult to spot the calendar permission request.
         */
        private const val REQ_CODE_PERMISSIONS = 1010

        // Keys
        private const val KEY_PROJECT_TITLE = "parcelable_key_project_title" // String
        /**
         * Calendar is Serializable, so the due date is stored whole, with time of day and time
         * zone.
         */
        private const val KEY_DUE_DATE = "parcelable_key_due_date" // Serializable
        private const val KEY_PROJECT_TYPE = "parcelable_key_project_type" // Serializable
        private const val KEY_PROJECT_STYLE = "parcelable_key_project_style" // Serializable
        private const val KEY_PROJECT_LENGTH = "parcelable_key_project_length" // String
        private const val KEY_PROJECT_LENGTH_UNIT = "parcelable_key_project_length_unit" // Serializable
        /**
         * Stored with putParcelableArrayList, so PWMilestone must be Parcelable, and read back
         * with getParcelableArrayList.
         */
        private const val KEY_PROJECT_MILESTONES = "parcelable_key_project_milestones"

        private const val RESPONSE_CODE_SUCCESS = 200
    }
}
