/*
 * Edits, archives or deletes the project the application holds as its default, and reports the
 * outcome to the caller. onCreate takes that project into mUpdateProject and fills the form once
 * on a fresh start. Save copies form values onto mUpdateProject and sends it to updateProject,
 * delete first passes through a confirmation dialog matched by request code 5554, and archive goes
 * straight to the service. Each path checks the network and service availability, locks
 * orientation, registers for service broadcasts and shows progress. processSuccess finishes with
 * the project only when mIsWaitingForSuccessfulUpdate was set by an update.
 */
package com.melvivik.writer.base.view.activity.project

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.util.Log

import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.view.dialog.DialogCustomAlert
import com.melvivik.writer.lib.projects.model.project.PWProject

class ActivityProjectUpdate : ActivityProjectEditBase() {

    companion object {
        private val TAG = ActivityProjectUpdate::class.java.simpleName
    }

    /**
     * True only between sending an update and its success callback, and delete clears it, so a
     * success reported after a delete isn't turned into an update result here.
     */
    private var mIsWaitingForSuccessfulUpdate = false
    /**
     * The project being edited, changed in place by processUpdateRequest and then sent as is to
     * the service.
     */
    private var mUpdateProject: PWProject? = null
    private var mAddToCalendar: Boolean = false

    override fun onSaveButtonClicked(projectRequest: PWProject, addToCalendar: Boolean) {
        Log.d(TAG, "On Save Button Clicked. Calendar Enabled: $addToCalendar")

        mAddToCalendar = addToCalendar
        processUpdateRequest(projectRequest, addToCalendar)
    }

    override fun onDeleteButtonClicked() {
        Log.d(TAG, "On Delete Button Clicked.")
        // 5554 must match the request code checked in onDialogButtonClicked, otherwise confirming
        // the dialog starts nothing.
        DialogCustomAlert.showDeleteProjectConfirmationDialog(supportFragmentManager, 5554,
                this@ActivityProjectUpdate)
    }

    override fun onArchiveButtonClicked() {
        Log.d(TAG, "On Archive Button Clicked.")
            // Unlike delete, archive has no confirmation step and goes straight to the service.
            processArchiveRequest(mUpdateProject)
    }

    override fun onCancelButtonClicked() {
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onDialogButtonClicked(buttonWhich: String, requestCode: Int) {
        // Base handling runs first, then only a DELETE answer to the 5554 dialog starts deletion,
        // and any other button or code is ignored here.
        super.onDialogButtonClicked(buttonWhich, requestCode)

        if (buttonWhich == "DELETE") {

            if (requestCode == 5554) {
                processDeleteRequest()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = getString(R.string.activityProjectUpdateTitle)
        initUI(title)

        // Read on every creation, including recreation, so the edited object is whatever default
        // project the application currently holds.
        mUpdateProject = WriterApplication.getInstance().defaultProject

        // The form is filled from the project only on a fresh start, not when the activity is
        // recreated with saved state.
        if (savedInstanceState == null) {
            updateValues(mUpdateProject!!, mUpdateProject?.milestones)
        }
    }

    override fun onResume() {
        super.onResume()
        EventLogger.getInstance(this).pushScreenViewEvent(this, TAG, "Projects: Update Project")
    }

    private fun processUpdateRequest(projectRequest: PWProject, addToCalendar: Boolean) {
        // Set before the checks, so it stays true even if the request stops at the network or
        // validation step.
        mIsUpdateProjectRequested = true
        if (UiCommon.isNetworkConnected(this)) {
            // Here validation comes before the service check, so invalid input never starts the
            // service.
            if (isInputValidated()) {
                if (WriterApplication.getInstance().isServiceProjectAvailable) {
                    fixOrientation()
                    registerServiceBroadcast()
                    val progressText = getString(R.string.dialogCustomProgress_updateProjectText)
                    showProgressDialog(progressText)
                    // Name, due date and both alert flags are always copied, while type, length
                    // and style are copied only when non-null, so a null keeps the stored value.
                    mUpdateProject?.setProjectName(projectRequest.getProjectName())
                    mUpdateProject?.setProjectDueDate(projectRequest.getProjectDueDate())
                    mUpdateProject?.setEmailedAlert(projectRequest.isEmailAlerted())
                    mUpdateProject?.setCalendarAlert(projectRequest.isCalendarAlert())
                    if (projectRequest.getProjectType() != null) {
                        mUpdateProject?.setProjectType(projectRequest.getProjectType()!!)
                    }
                    // Both the length and its unit must be present, and if either is null the
                    // stored length is left untouched.
                    if (projectRequest.length != null
                            &&  projectRequest.lengthCountedIn != null) {
                        mUpdateProject?.setLength(projectRequest.length!!.toInt(), projectRequest.lengthCountedIn!!)
                    }
                    if (projectRequest.getProjectStyle() != null) {
                        mUpdateProject?.setProjectStyle(projectRequest.getProjectStyle()!!)
                    }
                    WriterApplication.getInstance().serviceProject?.updateProject(mUpdateProject!!, addToCalendar,
                            this@ActivityProjectUpdate, TAG, "edit_project", "Projects: Update Project")
                    Log.d(TAG, "Updating project:" + mUpdateProject?.getProjectName())
                    // Set only after the update call is issued, because processSuccess acts only
                    // while this is true.
                    mIsWaitingForSuccessfulUpdate = true
                } else {
                    WriterApplication.getInstance().initializeServiceProject()
                    registerServiceBroadcast()
                }
            }
        } else {
            UiCommon.showNetworkNotAvailableDialog(supportFragmentManager, this@ActivityProjectUpdate)
        }
    }

    private fun processDeleteRequest() {
        fixOrientation()
        // Set before the checks, so it stays set even when no delete is sent.
        mIsDeleteProjectRequested = true
        if (UiCommon.isNetworkConnected(this)) {
            // With no project loaded, nothing is sent and no dialog is shown.
            if (mUpdateProject != null) {
                if (WriterApplication.getInstance().isServiceProjectAvailable) {
                    registerServiceBroadcast()
                    val progressText = getString(R.string.dialogCustomProgress_deleteProjectText)
                    showProgressDialog(progressText)
                    WriterApplication.getInstance().serviceProject?.deleteProject(mUpdateProject!!, this@ActivityProjectUpdate,
                            TAG, "delete_project", "Projects: Update Project")
                    Log.d(TAG, "Deleting project:" + mUpdateProject?.getProjectName())
                    // Cleared so a success callback for the delete is ignored by processSuccess.
                    mIsWaitingForSuccessfulUpdate = false
                } else {
                    WriterApplication.getInstance().initializeServiceProject()
                    registerServiceBroadcast()
                }
            }
        } else {
            UiCommon.showNetworkNotAvailableDialog(supportFragmentManager, this@ActivityProjectUpdate)
            // Orientation is released after the network dialog, while on the sending branch it
            // stays fixed for the pending request.
            resetOrientationAfterDelay()
        }
    }

    /**
     * Touches neither mIsWaitingForSuccessfulUpdate nor any requested flag, so an archive success
     * on its own does not reach proceedToUpdate.
     */
    private fun processArchiveRequest(selectedProject: PWProject?) {
        fixOrientation()
        if (UiCommon.isNetworkConnected(this)) {
            if (selectedProject != null) {
                if (WriterApplication.getInstance().isServiceProjectAvailable) {
                    registerServiceBroadcast()
                    val progressText = getString(R.string.dialogCustomProgress_archiveProjectText)
                    showProgressDialog(progressText)
                    WriterApplication.getInstance().serviceProject?.archiveProject(selectedProject, this@ActivityProjectUpdate,
                            TAG, "archive_project", "Projects: Update Project")
                    Log.d(TAG, "Archiving project:" + selectedProject.getProjectName())
                } else {
                    WriterApplication.getInstance().initializeServiceProject()
                    registerServiceBroadcast()
                }
            }
        } else {
            UiCommon.showNetworkNotAvailableDialog(supportFragmentManager, this@ActivityProjectUpdate)
            resetOrientationAfterDelay()
        }
    }

    override fun processSuccess(project: PWProject?) {
        // The flag is cleared before finishing, so a repeated success callback cannot set the
        // result twice.
        if (mIsWaitingForSuccessfulUpdate) {
            mIsWaitingForSuccessfulUpdate = false

            proceedToUpdate(project)
        }
    }

    private fun proceedToUpdate(project: PWProject?) {
        Log.d(TAG, "Updated Project Successfully. ProjectName:" +
                "${project?.getProjectName()} [${project?.getProjectId()}]")

        // 9962 under result_data_action lets the caller tell this result apart, and it is set even
        // when the project is null.
        val intent = Intent().putExtra("result_data_action", 9962)
        if (project != null) {
            intent.putExtra("result_data_project_response", project as Parcelable)
            intent.putExtra("result_data_project_id", project.getProjectId())
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

}
