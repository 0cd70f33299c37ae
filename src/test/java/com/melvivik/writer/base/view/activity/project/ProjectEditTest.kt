/*
 * Drives the project create form through every field, then the update form through a rename, with
 * email alerts switched on while offline. pick binds one row of a menu dialog's list and clicks
 * it. tap clicks a field's inner constraint layout, which opens that field's picker. emailStored
 * asks the service for the user's email and blocks on the main looper until either callback
 * answers. The saved project is then checked for its name, due hour, length unit, style, type and
 * alerts.
 */
package com.melvivik.writer.base.view.activity.project

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.Switch
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.melvivik.writer.base.App
import com.melvivik.writer.base.R
import com.melvivik.writer.base.view.dialog.DialogDatePicker
import com.melvivik.writer.base.view.dialog.DialogHourPicker
import com.melvivik.writer.base.view.dialog.project.BottomSheetDialogProjectLengthUnit
import com.melvivik.writer.base.view.dialog.project.DialogAddEmailAlert
import com.melvivik.writer.base.view.dialog.project.DialogSelectCitationStyle
import com.melvivik.writer.base.view.dialog.project.DialogSelectProjectType
import com.melvivik.writer.base.view.fragment.project.Projects
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.project.PWLengthCountedIn
import com.melvivik.writer.lib.projects.model.project.PWProjectStyle
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.melvivik.writer.lib.projects.tool.callback.project.PWUserEmailRequestCallback
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ProjectEditTest {

    @Before
    fun setUp() = App.online()

    /** Taps row [position] of the list in [dialog]'s view, as the list binds it. */
    private fun pick(dialog: DialogFragment, position: Int) {
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.dialogSelectMenuItem_recyclerView)
        // Cast to the plain ViewHolder adapter so that any holder type can be created and bound.
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // The holder is made by hand with view type 0 and bound to the row, so its click listener
        // acts on that position.
        adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, position) }.itemView.performClick()
    }

    private fun emailStored(): Boolean {
        var stored: Boolean? = null
        PWProjectService.requestUserEmail(object : PWUserEmailRequestCallback {
            // Success counts as stored whatever the flag says, and any error counts as not stored.
            override fun onRequestUserEmailSuccess(isEmailAvailable: Boolean?) { stored = true }
            override fun onRequestUserEmailError(errorEvent: PWErrorEvent) { stored = false }
        })
        App.awaitMain { stored != null }
        return stored!!
    }

    /**
     * Each field is a custom input layout, and the click goes to its inner main constraint layout.
     */
    private fun Activity.tap(id: Int) = findViewById<View>(id).findViewById<View>(R.id.customInputLayout_mainConstraintLayout).performClick()

    @Test
    fun createWithEveryFieldThenRename() {
        val home = Projects.home()
        home.findViewById<View>(R.id.fragmentProjectsBase_addProjectFAB).performClick()
        val form = App.follow(home) { it is ActivityProjectCreate } as ActivityProjectCreate
        Projects.name(form, "Edit Paper")
        form.tap(R.id.activityProjectEditBase_projectDueTimeCustomInputLayout)
        App.shown<DialogHourPicker>(form).requireView().run {
            // 12 with am/pm index 1 is what the saved due date later reads as HOUR_OF_DAY 12.
            findViewById<NumberPicker>(R.id.dialogHourPicker_numberPicker).value = 12
            findViewById<NumberPicker>(R.id.dialogHourPicker_amPmPicker).value = 1
            findViewById<View>(R.id.dialogHourPicker_buttonOk).performClick()
        }
        // A date picked after the time keeps the time the form shows.
        val due = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 20) }
        form.tap(R.id.activityProjectEditBase_projectDueDateCustomInputLayout)
        (App.shown<DialogDatePicker>(form).dialog as DatePickerDialog).run {
            // Twenty days ahead, picked after the time so that the hour has to survive the date
            // change.
            updateDate(due[Calendar.YEAR], due[Calendar.MONTH], due[Calendar.DAY_OF_MONTH])
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        form.tap(R.id.activityProjectEditBase_projectTypeCustomInputLayout)
        // Row 1 of the project types and row 2 of the citation styles; the final check only needs
        // a type set and a style other than MLA 8.
        pick(App.shown<DialogSelectProjectType>(form), 1)
        form.tap(R.id.activityProjectEditBase_projectCitationStyleCustomInputLayout)
        pick(App.shown<DialogSelectCitationStyle>(form), 2)
        form.findViewById<View>(R.id.activityProjectEditBase_projectLengthCustomInputLayout)
            .findViewById<EditText>(R.id.customInputTextLayout_editText).setText("5")
        form.tap(R.id.activityProjectEditBase_projectLengthUnitCustomInputLayout)
        // Option one of the length-unit sheet is read back as the first PWLengthCountedIn value.
        App.shown<BottomSheetDialogProjectLengthUnit>(form).requireView().findViewById<View>(R.id.bottomSheetDialogBase_optionOneLinearLayout).performClick()

        // Switching alerts on opens the add-email dialog.
        form.findViewById<Switch>(R.id.activityProjectEditBase_emailAlertsSwitch).isChecked = true
        (App.shown<DialogAddEmailAlert>(form).dialog as AlertDialog).run {
            findViewById<EditText>(R.id.dialogAddEmailAlert_TextInputEditText).setText("sam@example.edu")
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // The form may save once the address is stored (its progress dialog can outlive the request).
        App.awaitMain { form.supportFragmentManager.fragments.none { it is DialogAddEmailAlert } && emailStored() }
        // Runs whatever is left on the main looper, so the switch shows its final state.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(form.findViewById<Switch>(R.id.activityProjectEditBase_emailAlertsSwitch).isChecked)

        val made = Projects.save(form)
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        assertEquals("Edit Paper", made.getProjectName())
        // The hour from the picker survived the later date pick.
        assertEquals(12, Calendar.getInstance().apply { time = made.getProjectDueDate() }[Calendar.HOUR_OF_DAY])
        assertEquals(PWLengthCountedIn.values()[0], made.lengthCountedIn)
        assertTrue(made.isEmailAlerted() && made.getProjectStyle() != PWProjectStyle.MLA_8 && made.getProjectType() != null)

        // setEmailedAlert(false) opens the update form with alerts off, so switching them on below
        // is a real change.
        val update = Projects.updateForm(made.apply { setEmailedAlert(false) })
        Projects.name(update, "Edit Paper 2")
        // Alerts turned on offline turn themselves off; back online the form saves.
        val network = update.getSystemService(ConnectivityManager::class.java)
        val info = network.activeNetworkInfo
        // The network is gone only while the switch flips and comes back before the save, so the
        // save runs online.
        shadowOf(network).setActiveNetworkInfo(null)
        update.findViewById<Switch>(R.id.activityProjectEditBase_emailAlertsSwitch).isChecked = true
        shadowOf(network).setActiveNetworkInfo(info)
        // The save goes through with the new name.
        assertEquals("Edit Paper 2", Projects.save(update).getProjectName())
    }
}
