/*
 * Collects a new project from the shared edit form, sends it to the project service and returns
 * the created project to the caller. A save click goes to processRequest, which checks network,
 * service availability and input before locking orientation, registering for service broadcasts,
 * showing progress and calling createProject. processSuccess then packs the project id and the
 * project itself into the result intent and finishes. Cancel finishes with RESULT_CANCELED, while
 * archive and delete do nothing on this screen.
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
import com.melvivik.writer.lib.projects.model.project.PWProject

class ActivityProjectCreate : ActivityProjectEditBase() {

    companion object {
        private val TAG = ActivityProjectCreate::class.java.simpleName
    }

    /**
     * Written on every save, but the calendar flag sent to the service comes from the parameter,
     * not from this field.
     */
    private var mAddToCalendar: Boolean = false

    override fun onSaveButtonClicked(projectRequest: PWProject, addToCalendar: Boolean) {
        Log.d(TAG, "On Save Button Clicked. Calendar Enabled: $addToCalendar")

        mAddToCalendar = addToCalendar
        processRequest(projectRequest, addToCalendar)
    }

    override fun onArchiveButtonClicked() {
        // Do nothing.
    }

    override fun onDeleteButtonClicked() {
        // Do nothing.
    }

    override fun onCancelButtonClicked() {
       setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val title = getString(R.string.activityProjectCreateTitle)
        initUI(title)
    }

    override fun onResume() {
        super.onResume()
        EventLogger.getInstance(this).pushScreenViewEvent(this, TAG, "Projects: Create Project")
    }

    private fun processRequest(projectRequest: PWProject, addToCalendar: Boolean) {
        // Set before any check, so it stays true even when the request stops at the network,
        // service or validation step.
        mIsCreateProjectRequested = true
        if (UiCommon.isNetworkConnected(this)) {
            // When the service isn't ready, it is started and the receiver registered, but no
            // create call is made on this pass.
            if (WriterApplication.getInstance().isServiceProjectAvailable) {
                if (isInputValidated()) {
                    fixOrientation()
                    registerServiceBroadcast()
                    val progressText = getString(R.string.dialogCustomProgress_createProjectText)
                    showProgressDialog(progressText)
                    // With ?. a null service sends nothing, while the progress dialog shown above
                    // remains up.
                    WriterApplication.getInstance().serviceProject?.createProject(projectRequest, addToCalendar,
                            this@ActivityProjectCreate, TAG, "create_project", "Projects: Create Project")
                }
            } else {
                WriterApplication.getInstance().initializeServiceProject()
                registerServiceBroadcast()
            }
        } else {
            UiCommon.showNetworkNotAvailableDialog(supportFragmentManager, this@ActivityProjectCreate)
        }
    }

    override fun processSuccess(project: PWProject?) {
        Log.d(TAG, "Created Project Successfully. ProjectName:${project?.getProjectName()} [${project?.getProjectId()}]")

        val intent = Intent()
        // A null project still yields RESULT_OK, only with an intent that carries no extras.
        if (project != null) {
            intent.putExtra("result_data_project_id", project.getProjectId())
            // The cast picks the Parcelable overload of putExtra, and the caller reads the project
            // back under result_data_project_response and its id under result_data_project_id.
            intent.putExtra("result_data_project_response", project as Parcelable)
        }
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
