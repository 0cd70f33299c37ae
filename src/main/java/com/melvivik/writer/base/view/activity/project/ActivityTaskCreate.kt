/*
 * An activity screen that adds one new task, as a checklist item, to a project's checklist
 * category. onCreate reads the target category, the project id and the item order from the
 * launching intent. Pressing done turns the entered title and optional due date into an add-item
 * request sent through PWProjectService, with this activity as the callback. A success callback
 * carrying an item id sets RESULT_OK and finishes; otherwise a generic error snackbar is shown. In
 * both cases an analytics event is sent when a stored project summary matches. The error callback
 * passes the locally built draft item to the inherited failure handler.
 */
package com.melvivik.writer.base.view.activity.project

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.constraintlayout.widget.ConstraintLayout
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.checklist.PWAddChecklistCategoryItemRequest
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategoryItem
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.melvivik.writer.lib.projects.tool.callback.checklist.PWAddChecklistCategoryItemCallback
import java.util.Calendar

class ActivityTaskCreate : ActivityTaskEditBase(), PWAddChecklistCategoryItemCallback {
    private var projectId: String? = null
    private var checklistCategoryToAdd: PWChecklistCategory? = null
    private var checklistCategoryItemToAdd: PWChecklistCategoryItem? = null
    /**
     * Position given to the new item. It starts at 0 and is replaced in onCreate by the intent
     * extra or, when that is zero or negative and a category exists, by the category's current
     * item count.
     */
    private var checklistItemOrder: Int = 0

    override fun onCancelButtonClicked() {
        Log.d(TAG, "[ActivityTaskEdit:onCancelButtonClicked]")
        // RESULT_CANCELED tells the launching screen that no item was added.
        setResult(RESULT_CANCELED)
        finish()
    }

    /**
     * This screen only logs here and does nothing else.
     */
    override fun onDeleteButtonClicked() {
        Log.d(TAG, "[ActivityTaskEdit:onDeleteButtonClicked]")
    }

    override fun onDoneButtonClicked(updatedTaskTitle: String, taskDueDate: Calendar?) {
        Log.d(TAG, "[ActivityTaskEdit:onDoneButtonClicked]" + "UpdatedTaskTitle: " + updatedTaskTitle + ", taskDueDateAvailable: " + (taskDueDate != null))

        processTaskUpdateRequest(updatedTaskTitle, taskDueDate)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val title = getString(R.string.activityTaskEditBase_createTaskTitle)
        initUI(title)


        if (intent != null) {
            checklistCategoryToAdd = intent.getParcelableExtra(INTENT_EXTRA_CHECKLIST_CATEGORY_TO_ADD)

            projectId = intent.getStringExtra(INTENT_EXTRA_PROJECT_ID)

            // The default is the field's current value of 0, so a missing extra falls into the
            // fallback below.
            checklistItemOrder = intent.getIntExtra(INTENT_EXTRA_CHECKLIST_ITEM_ORDER, checklistItemOrder)
            if (checklistItemOrder <= 0) {
                // Without a category the passed order is kept as it is
                if (checklistCategoryToAdd != null) {
                    // Example: a category holding 3 items and a passed order of 0 gives order 3. A
                    // category whose item list is null gives order 0.
                    checklistItemOrder = checklistCategoryToAdd?.categoryItems?.size ?: 0
                }
            }

        }
    }

    override fun onResume() {
        super.onResume()

        val eventLogger = EventLogger.getInstance(this)
        eventLogger.pushScreenViewEvent(this, TAG, "Projects: Add Checklist")
    }

    private fun processTaskUpdateRequest(taskTitle: String, taskDueDate: Calendar?) {
        // Without a connection no request is sent, no progress dialog appears, and a dialog about
        // the missing network is shown instead.
        if (UiCommon.isNetworkConnected(this)) {
            val progressTextId = getString(R.string.activityTaskEditBase_progressCreateTaskText)
            showProgressDialog(progressTextId)

            val pwModuleId = WriterApplication.getInstance().pwModuleId.toString()
            val pwUserId = WriterApplication.getInstance().pwUserId.toString()
            // These !! calls throw if the intent supplied no category or project id, or if the
            // category lacks its ids. The launching screen must pass all three extras.
            val checklistCategoryId = checklistCategoryToAdd?.categoryId!!

            val projectId = this.projectId!!
            val checklistId = checklistCategoryToAdd?.checklistId!!

            val addChecklistCategoryItemRequestBuilder = PWAddChecklistCategoryItemRequest.Builder(pwModuleId, pwUserId, checklistCategoryId, projectId, checklistId)

            // The due date only decides which builder overload is used. The order and title are
            // passed either way.
            if (taskDueDate != null) {
                addChecklistCategoryItemRequestBuilder.addChecklistCategoryItem(checklistItemOrder, taskTitle, taskDueDate)
            } else {
                addChecklistCategoryItemRequestBuilder.addChecklistCategoryItem(checklistItemOrder, taskTitle)
            }

            val addChecklistCategoryItemRequest = addChecklistCategoryItemRequestBuilder.build()

            PWProjectService.addChecklistCategoryItem(addChecklistCategoryItemRequest, this)

            // This draft is built after the request is sent and holds only the title and category
            // id. Within this class only the error callback reads it.
            checklistCategoryItemToAdd = PWChecklistCategoryItem()
            checklistCategoryItemToAdd?.itemTitle = taskTitle
            checklistCategoryItemToAdd?.categoryId = checklistCategoryToAdd?.categoryId
        } else {
            UiCommon.showNetworkNotAvailableDialog(supportFragmentManager, this)
        }
    }

    // ************************************************************************************
    //region onAddChecklistCategoryItemSuccess Overridden Method
    // ************************************************************************************
    override fun onAddChecklistCategoryItemSuccess(checklistCategoryItemResponse: PWChecklistResponse.AddChecklistCategoryItemResponse) {
        hideProgressDialog()
        var eventStatus: String

        // A response without an item id is treated as a failure, even though it arrives through
        // the success callback.
        if (checklistCategoryItemResponse.checklistCategoryItem.itemId != null) {
            Log.d(TAG, "Successfully add the checklist item: " + checklistCategoryItemResponse.checklistCategoryItem.itemId)
            processAddSuccess()
            eventStatus = "success"
        } else {
            Log.d(TAG, "[ActivityTaskCreate:onSuccessfulAddTaskResponse]Oops!! Something went wrong.")
            // The snackbar is anchored on the base layout's constraint layout, and the activity
            // stays open so the user can press done again.
            val relativeLayout = findViewById<ConstraintLayout>(R.id.activityTaskEditBase_mainConstraintLayout)
            UiCommon.showSnackBarWithGenericError(this, relativeLayout)
            eventStatus = "failure"
        }
        val serviceProject = WriterApplication.getInstance().serviceProject
        // If the service is null or no stored summary matches the item, analytics are skipped. The
        // !! calls below throw if a matching summary lacks its project or checklists.
        val projectDataWrapper = serviceProject?.getStoredProjectSummaryRelevantTo(checklistCategoryItemResponse.checklistCategoryItem)
        if (projectDataWrapper != null) {
            val curProject = projectDataWrapper.project!!
            val curChecklists = projectDataWrapper.checklists!!
            sendChecklistAnalyticsEvent(curProject, curChecklists, checklistCategoryItemResponse.checklistCategoryItem, TAG, "add_checklist_item", "Projects: Edit Checklist", eventStatus)
        }
    }
    //endregion

    // ************************************************************************************
    //region onAddChecklistCategoryItemError Overridden Method
    // ************************************************************************************
    override fun onAddChecklistCategoryItemError(errorEvent: PWErrorEvent) {
        // Uses the same event name and screen name as the success path, so both outcomes are
        // reported alike.
        onUnsuccessfulResponse(errorEvent, checklistCategoryItemToAdd, TAG, "add_checklist_item", "Projects: Edit Checklist")
    }
    //endregion

    // ************************************************************************************
    //region Helper Methods
    // ************************************************************************************

    private fun processAddSuccess() {
        Log.d(TAG, "Add tasks Successfully.")
        // The launching screen receives RESULT_OK together with the result_data_action extra.
        // finish() follows so that this result is delivered.
        val intent = Intent().putExtra("result_data_action", 9977)
        setResult(RESULT_OK, intent)

        finish()
    }
    //endregion

    companion object {

        private val TAG: String = ActivityTaskCreate::class.java.simpleName

        /**
         * The launching screen must use these keys for the extras read in onCreate. The category
         * extra must be a Parcelable PWChecklistCategory.
         */
        const val INTENT_EXTRA_CHECKLIST_CATEGORY_TO_ADD = "intent_extras_checklist_category_to_add"
        const val INTENT_EXTRA_PROJECT_ID = "intent_extras_project_id"
        const val INTENT_EXTRA_CHECKLIST_ITEM_ORDER = "intent_extras_checklist_item_order"
    }

}
