/*
 * Provides a screen where the user can change the title and optional due date of one checklist
 * item, or delete it, and finishes with a result code for the caller. onCreate reads the item from
 * the intent into taskToUpdate, which every request and analytics report then reads. The
 * base-class Done hook sends an update straight away, while Delete first opens a confirmation
 * dialog and only its DELETE answer starts the delete request. Both requests lock orientation and
 * show a progress dialog before calling PWProjectService with this activity as the callback. The
 * success callbacks finish with RESULT_OK only when the server answers HTTP 200.
 */
package com.melvivik.writer.base.view.activity.project

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.view.dialog.DialogCustomAlert
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategoryItem
import com.melvivik.writer.lib.projects.model.checklist.PWDeleteChecklistCategoryItemRequest
import com.melvivik.writer.lib.projects.model.checklist.PWUpdateChecklistCategoryItemRequest
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWDeleteChecklistCategoryItemCallback
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWUpdateChecklistCategoryItemCallback
import java.net.HttpURLConnection
import java.util.Calendar

/**
 *  [ActivityTaskEdit] is an [Activity] implementation as the User interface drives the Updation and
 *  Deletion of the checklist tasks for a [com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory].
 *  It extends [ActivityTaskEditBase] for the initialization of common View widgets.
 */
class ActivityTaskEdit : ActivityTaskEditBase(), PWUpdateChecklistCategoryItemCallback, PWDeleteChecklistCategoryItemCallback {

    /**
     * Stays null until onCreate finds the intent extra. Both request builders dereference its
     * itemUid with !!, so it must be set before Done or a confirmed Delete.
     */
    private var taskToUpdate: PWChecklistCategoryItem?=null

    // Analytics key reported on error; switches to the delete key once a delete is requested
    private var analyticsEventKey = "edit_checklist_item"

    companion object {

        /**
         * Key under which the launching code passes the PWChecklistCategoryItem parcelable to
         * edit.
         */
        const val INTENT_EXTRA_TASK_TO_EDIT = "intent_extras_task_to_edit"
        private val TAG = ActivityTaskEdit::class.java.simpleName
        /**
         * Passed to the confirmation dialog and checked again in onDialogButtonClicked, so a
         * DELETE answer from any other dialog does not start a deletion.
         */
        private const val REQ_CODE_DELETE_CHECKLIST_ITEM_CONFIRMATION = 8778
    }

    /**
     * Leaves without sending any request, so the caller gets RESULT_CANCELED and no result data.
     */
    override fun onCancelButtonClicked() {
        Log.d(TAG, "[ActivityTaskEdit:onCancelButtonClicked]")
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    override fun onDeleteButtonClicked() {
        Log.d(TAG, "[ActivityTaskEdit:onDeleteButtonClicked]")
        // Deletion does not start here. It waits for the dialog's answer in onDialogButtonClicked.
        DialogCustomAlert.showDeleteTaskConfirmationDialog(supportFragmentManager, REQ_CODE_DELETE_CHECKLIST_ITEM_CONFIRMATION, this)
    }

    override fun onDoneButtonClicked(updatedTaskTitle: String, taskDueDate: Calendar?) {
        Log.d(TAG, "[ActivityTaskEdit:onDoneButtonClicked]UpdatedTaskTitle: $updatedTaskTitle, taskDueDateAvailable: ${taskDueDate != null}")
        processTaskUpdateRequest(updatedTaskTitle, taskDueDate)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val actionBarTitle =this.getString(R.string.activityTaskEditBase_editTaskTitle)
        initUI(actionBarTitle)

        // The extra is optional here. Without it, taskToUpdate stays null.
        if(intent!=null){
            if(intent.hasExtra(INTENT_EXTRA_TASK_TO_EDIT)){
               taskToUpdate=intent.getParcelableExtra<PWChecklistCategoryItem>(INTENT_EXTRA_TASK_TO_EDIT)
            }
        }

        // On recreation the stored item values are not pushed into the form again.
        if (savedInstanceState == null) {
            updateValues(taskToUpdate)
        }
    }

    override fun onResume() {
        super.onResume()

        // Logged on every resume, not only on first creation.
        EventLogger.getInstance(this).pushScreenViewEvent(this, TAG, "Projects: Edit Checklist")
    }

    /**
     * Offline, it shows the network dialog and sends nothing, so no progress dialog or orientation
     * lock is left behind.
     */
    private fun processTaskUpdateRequest(updatedTaskTitle: String,taskDueDate: Calendar?){
        val context = this
        if (UiCommon.isNetworkConnected(context)) {
            // The orientation lock is undone by resetOrientationAfterDelay in the success
            // callback.
            ActivityTaskEdit@fixOrientation()
            val msg =this@ActivityTaskEdit.getString(R.string.activityTaskEditBase_progressEditTaskText)
            showProgressDialog(msg)
            // Sets the key back to the edit key, so an update error after an earlier delete
            // attempt is not reported under the delete key.
            analyticsEventKey = "edit_checklist_item"

            // Starts with the two-argument request. With a null due date the request carries only
            // uid and title; with a date it is rebuilt below as (uid, title, date).
            var updateChecklistCategoryItemRequest=
                    PWUpdateChecklistCategoryItemRequest(taskToUpdate?.itemUid!!, updatedTaskTitle)

            if(taskDueDate!=null){
                updateChecklistCategoryItemRequest= taskToUpdate?.itemUid?.let { PWUpdateChecklistCategoryItemRequest(it,updatedTaskTitle,taskDueDate) }!!
            }

            // The result arrives in onUpdateChecklistCategoryItemSuccess or
            // onUpdateChecklistCategoryItemError.
            PWProjectService.updateChecklistCategoryItem(updateChecklistCategoryItemRequest, this)
        }else {
            UiCommon.showNetworkNotAvailableDialog(getSupportFragmentManager()!!, context!!)
        }
    }

    /**
     * Reaching this callback does not mean the edit worked. Only HTTP 200 finishes the screen; any
     * other code keeps the user on the form with a generic snackbar.
     */
    override fun onUpdateChecklistCategoryItemSuccess(response: PWChecklistResponse.UpdateChecklistCategoryItemResponse) {

        hideProgressDialog()

        // Stays "failure" unless the response code is exactly 200.
        var analyticsEventStatus="failure"

        if (response.responseCode == HttpURLConnection.HTTP_OK) {
            Log.d(TAG, "Successfully add the checklist item: " + response.responseCode)
            processUpdateSuccess()
            analyticsEventStatus="success"
        } else {
            Log.d(TAG, "[ActivityTaskEdit:onSuccessfulUpdateTaskResponse]Oops!! Something went wrong.")
            val context = this
            val mainContainer = this.findViewById<ConstraintLayout>(R.id.activityTaskEditBase_mainConstraintLayout)
            UiCommon.showSnackBarWithGenericError(context, mainContainer)
        }

        //Send analytics event
        if(taskToUpdate!=null){
            // Analytics are sent only when a stored project summary for this item exists. Here the
            // literal edit key is used, not analyticsEventKey.
            val serviceProject = WriterApplication.getInstance().serviceProject
            val projectSummary = serviceProject?.getStoredProjectSummaryRelevantTo(taskToUpdate!!)
            if(projectSummary!=null){
                sendChecklistAnalyticsEvent(projectSummary.project!!,projectSummary.checklists!!,taskToUpdate!!,
                        TAG,"edit_checklist_item",
                        "Projects: Edit Checklist",analyticsEventStatus)
            }
        }

        // Runs on both branches, even after finish() on 200, so the lock from fixOrientation is
        // always released.
        resetOrientationAfterDelay()
    }

    override fun onUpdateChecklistCategoryItemError(errorEvent: PWErrorEvent) {
        // Errors are passed to the base handler with the current analyticsEventKey, so the event
        // name depends on which request was sent last.
        onUnsuccessfulResponse(errorEvent,taskToUpdate,TAG,analyticsEventKey,"Projects: Edit Checklist")
    }

    override fun onDialogButtonClicked(buttonWhich: String, requestCode: Int) {
        super.onDialogButtonClicked(buttonWhich, requestCode)

        // Both the button label and the request code must match. Any other answer just closes the
        // dialog through the base class.
        if (buttonWhich == "DELETE" && requestCode == REQ_CODE_DELETE_CHECKLIST_ITEM_CONFIRMATION) {
            processTaskDeleteRequest()
        }
    }

    private fun processTaskDeleteRequest(){
        val context = this
        if (UiCommon.isNetworkConnected(context)) {
            ActivityTaskEdit@fixOrientation()
            val msg =this@ActivityTaskEdit.getString(R.string.activityTaskEditBase_progressDeleteTaskText)
            showProgressDialog(msg)

            // Later error callbacks are reported under the delete key until an update request
            // sets it back to the edit key.
            analyticsEventKey = "delete_checklist_item"

            // The request is built from the item uid and the current user id as a string. The
            // builder's result is indexed, and only its first element is sent.
            val deleteChecklistCategoryItemRequest = PWDeleteChecklistCategoryItemRequest.Builder(
                    taskToUpdate?.itemUid!!, WriterApplication.getInstance().getPWUserId().toString()).build()
            PWProjectService.deleteChecklistCategoryItem(deleteChecklistCategoryItemRequest[0],this)
        }else {
            UiCommon.showNetworkNotAvailableDialog(getSupportFragmentManager()!!, context!!)
        }
    }

    /**
     * Works like the update callback: HTTP 200 finishes with the delete result, and any other code
     * shows a snackbar and reports "failure".
     */
    override fun onDeleteChecklistCategoryItemSuccess(response: PWChecklistResponse.DeleteChecklistCategoryItemResponse) {

        hideProgressDialog()

        var analyticsEventStatus="failure"

        if (response.responseCode == HttpURLConnection.HTTP_OK) {
            Log.d(TAG, "Successfully deleted the checklist item: " + response.responseCode)
            processDeleteSuccess()
            analyticsEventStatus="success"
        } else {
            Log.d(TAG, "[ActivityTaskEdit:onSuccessfulDeleteTaskResponse]Oops!! Something went wrong.")
            val context = this
            val mainContainer = this.findViewById<ConstraintLayout>(R.id.activityTaskEditBase_mainConstraintLayout)
            UiCommon.showSnackBarWithGenericError(context, mainContainer)
        }

        //Send analytics event
        if(taskToUpdate!=null){
            val serviceProject = WriterApplication.getInstance().serviceProject
            val projectSummary = serviceProject?.getStoredProjectSummaryRelevantTo(taskToUpdate!!)
            if(projectSummary!=null){
                // Reports under the literal delete key with the same screen name the edit path
                // uses.
                sendChecklistAnalyticsEvent(projectSummary.project!!,projectSummary.checklists!!,taskToUpdate!!,
                        TAG,"delete_checklist_item",
                        "Projects: Edit Checklist",analyticsEventStatus)
            }
        }

        resetOrientationAfterDelay()
    }

    override fun onDeleteChecklistCategoryItemError(errorEvent: PWErrorEvent) {
        // Same handler as the update error. analyticsEventKey was set to the delete key when this
        // request was sent.
        onUnsuccessfulResponse(errorEvent,taskToUpdate,TAG,analyticsEventKey,"Projects: Edit Checklist")
    }


    private fun processUpdateSuccess(){
        Log.d(TAG, "Updated tasks Successfully.")
        // Result action 9978 marks an update, while processDeleteSuccess sends 9979, so the caller
        // can tell the two apart from the same "result_data_action" extra.
        val intent = Intent().putExtra("result_data_action", 9978)
        setResult(Activity.RESULT_OK, intent)

        this.finish()
    }

    private fun processDeleteSuccess() {
        Log.d(TAG, "Deleted tasks Successfully.")
        // Same extra key as the update path, with 9979 to mark a deletion.
        val intent = Intent().putExtra("result_data_action", 9979)
        setResult(Activity.RESULT_OK, intent)

        this.finish()
    }


}
