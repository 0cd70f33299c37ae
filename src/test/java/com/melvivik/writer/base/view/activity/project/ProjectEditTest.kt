package com.melvivik.writer.base.view.activity.project

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.Switch
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.melvivik.writer.base.App
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.view.dialog.DialogDatePicker
import com.melvivik.writer.base.view.dialog.DialogHourPicker
import com.melvivik.writer.base.view.dialog.project.BottomSheetDialogProjectLengthUnit
import com.melvivik.writer.base.view.dialog.project.DialogAddEmailAlert
import com.melvivik.writer.base.view.dialog.project.DialogSelectCitationStyle
import com.melvivik.writer.base.view.dialog.project.DialogSelectProjectType
import com.melvivik.writer.base.view.fragment.project.Projects
import com.melvivik.writer.lib.projects.model.project.PWLengthCountedIn
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.model.project.PWProjectStyle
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

    private inline fun <reified T : DialogFragment> FragmentActivity.shown(): T {
        App.awaitMain { supportFragmentManager.fragments.any { it is T && it.dialog?.isShowing == true } }
        shadowOf(Looper.getMainLooper()).idle() // the dialog's show listeners run
        return supportFragmentManager.fragments.filterIsInstance<T>().last()
    }

    /** Taps row [position] of the list in [dialog]'s view, as the list binds it. */
    private fun pick(dialog: DialogFragment, position: Int) {
        val list = dialog.requireView().findViewById<RecyclerView>(R.id.dialogSelectMenuItem_recyclerView)
        @Suppress("UNCHECKED_CAST") val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, position) }.itemView.performClick()
    }

    private fun Activity.tap(id: Int) = findViewById<View>(id).findViewById<View>(R.id.customInputLayout_mainConstraintLayout).performClick()

    @Test
    fun createWithEveryFieldThenRename() {
        val home = Projects.home()
        home.findViewById<View>(R.id.fragmentProjectsBase_addProjectFAB).performClick()
        val form = App.follow(home) { it is ActivityProjectCreate } as ActivityProjectCreate
        form.findViewById<View>(R.id.activityProjectEditBase_projectTitleCustomInputTextLayout)
            .findViewById<EditText>(R.id.customInputTextLayout_editText).setText("Edit Paper")
        val due = Calendar.getInstance().apply { add(Calendar.DAY_OF_YEAR, 20) }
        form.tap(R.id.activityProjectEditBase_projectDueDateCustomInputLayout)
        (form.shown<DialogDatePicker>().dialog as DatePickerDialog).run {
            updateDate(due[Calendar.YEAR], due[Calendar.MONTH], due[Calendar.DAY_OF_MONTH])
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        form.tap(R.id.activityProjectEditBase_projectDueTimeCustomInputLayout)
        form.shown<DialogHourPicker>().requireView().run {
            findViewById<NumberPicker>(R.id.dialogHourPicker_numberPicker).value = 12
            findViewById<NumberPicker>(R.id.dialogHourPicker_amPmPicker).value = 1
            findViewById<View>(R.id.dialogHourPicker_buttonOk).performClick()
        }
        form.tap(R.id.activityProjectEditBase_projectTypeCustomInputLayout)
        pick(form.shown<DialogSelectProjectType>(), 1)
        form.tap(R.id.activityProjectEditBase_projectCitationStyleCustomInputLayout)
        pick(form.shown<DialogSelectCitationStyle>(), 2)
        form.findViewById<View>(R.id.activityProjectEditBase_projectLengthCustomInputLayout)
            .findViewById<EditText>(R.id.customInputTextLayout_editText).setText("5")
        form.tap(R.id.activityProjectEditBase_projectLengthUnitCustomInputLayout)
        form.shown<BottomSheetDialogProjectLengthUnit>().requireView().findViewById<View>(R.id.bottomSheetDialogBase_optionOneLinearLayout).performClick()

        form.findViewById<Switch>(R.id.activityProjectEditBase_emailAlertsSwitch).isChecked = true
        (form.shown<DialogAddEmailAlert>().dialog as AlertDialog).run {
            findViewById<EditText>(R.id.dialogAddEmailAlert_TextInputEditText).setText("sam@example.edu")
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        App.awaitMain { form.findViewById<Switch>(R.id.activityProjectEditBase_emailAlertsSwitch).isChecked && form.supportFragmentManager.fragments.none { it is DialogFragment } }

        form.findViewById<View>(R.id.customActionBar_rightMenuLinearLayout).performClick()
        App.awaitMain { form.isFinishing }
        val made = shadowOf(form).resultIntent.getParcelableExtra<PWProject>("result_data_project_response")!!
        assertEquals(Activity.RESULT_OK, shadowOf(form).resultCode)
        assertEquals("Edit Paper", made.getProjectName())
        assertEquals(12, Calendar.getInstance().apply { time = made.getProjectDueDate() }[Calendar.HOUR_OF_DAY])
        assertEquals(PWLengthCountedIn.values()[0], made.lengthCountedIn)
        assertTrue(made.isEmailAlerted() && made.getProjectStyle() != PWProjectStyle.MLA_8 && made.getProjectType() != null)

        WriterApplication.getInstance().setDefaultProject(made.apply { setEmailedAlert(false) })
        val update = org.robolectric.Robolectric.buildActivity(ActivityProjectUpdate::class.java).setup().get()
        update.findViewById<View>(R.id.activityProjectEditBase_projectTitleCustomInputTextLayout)
            .findViewById<EditText>(R.id.customInputTextLayout_editText).setText("Edit Paper 2")
        update.findViewById<View>(R.id.customActionBar_rightMenuLinearLayout).performClick()
        App.awaitMain { update.isFinishing }
        assertEquals("Edit Paper 2", shadowOf(update).resultIntent.getParcelableExtra<PWProject>("result_data_project_response")!!.getProjectName())
    }
}
