/*
 * Lets the user edit one checklist section: rename it, select and delete its items, and drag items
 * into a new order, then sends the changes to the server with Done. All edits first change the
 * PWChecklistCategory held here, and boolean flags record which kinds of change happened. Done
 * starts one background request per kind of change and raises requestCount once for each. The Otto
 * @Subscribe handlers lower the count on HTTP_OK, and the host is told of success only when it
 * reaches zero. Delete confirmation goes through the host, which calls back into updateSection.
 */
package com.melvivik.writer.base.view.fragment.project

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.adapter.project.AdapterEditChecklistCategoryItem
import com.melvivik.writer.base.adapter.project.AdapterEditChecklistCategoryItem.AdapterAdapterEditChecklistCategoryItemListener
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar.CustomActionBarListener
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar.MenuItem
import com.melvivik.writer.base.util.ui.input.CustomInputBaseLayout.CustomBaseInputLayoutListener
import com.melvivik.writer.base.util.ui.input.CustomInputBaseLayout.CustomTextInputLayoutMode
import com.melvivik.writer.base.util.ui.project.CustomItemTouchHelperCallback
import com.melvivik.writer.base.view.activity.ActivityBase.ActivityBaseCallback
import com.melvivik.writer.base.view.fragment.FragmentBase
import com.melvivik.writer.base.view.fragment.FragmentBase.FragmentBaseInteractions
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategoryItem
import com.melvivik.writer.lib.projects.model.checklist.PWDeleteChecklistCategoryItemRequest
import com.melvivik.writer.lib.projects.model.checklist.PWUpdateChecklistCategoryName
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse.DeleteChecklistCategoryItemResponse
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse.OrderChecklistCategoryItemsResponse
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse.UpdateChecklistCategoryNameResponse
import com.melvivik.writer.lib.projects.model.project.PWProjectSummary
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.fragment_checklist_edit_section.view.*
import java.net.HttpURLConnection

/**
 * Must receive a category through newInstance(checklistCategory); without one, initUI shows only
 * an inline error and none of the editing views are set up.
 */
class FragmentChecklistEditSection : FragmentBase() {

    /**
     * Built once in init with an empty list and refilled by updateTasksView, so the same adapter
     * and its selection outlive each rebuild of the list.
     */
    private val adapterEditChecklistCategoryItem: AdapterEditChecklistCategoryItem

    /**
     * The section read from the fragment arguments. Renames, soft deletes and reorders are written
     * into it directly, and the update requests are built from it.
     */
    private var checklistCategory: PWChecklistCategory? = null
    /**
     * Replaced on every updateTasksView; requestDrag uses whichever helper is current and does
     * nothing while it is still null.
     */
    private var itemTouchHelper: ItemTouchHelper? = null

    /**
     * Set only when the section has at least one item that isn't deleted.
     */
    private var categoryItemsRecyclerView: RecyclerView? = null

    /**
     * The three change flags are only ever set to true in this class, so once raised they stay
     * raised for the life of the fragment and choose which requests Done sends.
     */
    private var isItemsDeleted = false
    private var isItemsRearranged = false
    private var isSectionTitleChanged = false

    /**
     * Counts update requests still awaiting a response. It is reset when Done sends a new set, raised
     * once per request sent and lowered only when a response returns HTTP_OK. A failed response leaves it above zero, so
     * navigateOnSuccess never navigates after a failure.
     */
    private var requestCount: Int = 0

    /**
     * Analytics key for the failure event in onUpdateCategoryError. It keeps its last value when
     * an error type matches no case, and starts as the delete key.
     */
    private var analyticsEventKey: String = "delete_checklist_item"

    companion object {
        val TAG: String = FragmentChecklistEditSection::class.java.simpleName

        private const val ARG_KEY_CHECKLIST_CATEGORY = "arg_key_checklist_category"

        /**
         * Extra sent to the host with the delete-confirmation action. It is true only when more
         * than one item is selected.
         */
        const val BUNDLE_KEY_HAS_MULTIPLE_TASKS = "bundle_key_has_multiple_tasks"

        /**
         * Leaves the arguments empty, so checklistCategory stays null and initUI takes the error
         * branch.
         */
        fun newInstance(): FragmentChecklistEditSection = FragmentChecklistEditSection()

        /**
         * Puts the category into the arguments Bundle; onViewCreated reads it back with the same
         * key.
         */
        fun newInstance(checklistCategory: PWChecklistCategory): FragmentChecklistEditSection {
            val fragment = FragmentChecklistEditSection()
            val arguments = Bundle()

            arguments.putParcelable(ARG_KEY_CHECKLIST_CATEGORY, checklistCategory)
            fragment.arguments = arguments

            return fragment
        }
    }

    /**
     * Connects the adapter's events to this fragment: a drag handle starts a drag on the current
     * ItemTouchHelper, a selection change refreshes the delete button, and the end of a drag
     * writes the new order back into checklistCategory.
     */
    init {
        this.adapterEditChecklistCategoryItem = AdapterEditChecklistCategoryItem(mutableListOf(), object: AdapterAdapterEditChecklistCategoryItemListener {
            override fun requestDrag(viewHolder: ViewHolder) {
                Log.d(TAG, "Item Drag Requested")
                itemTouchHelper?.startDrag(viewHolder)
            }

            override fun onTaskSelected(categoryItem: PWChecklistCategoryItem) {
                Log.d(TAG, "Item Selected:[${categoryItem.itemId}]")
                updateDeleteButton()
            }

            override fun onTaskDragStarted() {
                fixOrientation()
            }

            // Runs after each finished drag, even if the order ends up the same, so any drag marks
            // the items as rearranged.
            override fun onTaskDragEnded() {
                processOrderTasks()
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_checklist_edit_section, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before initUI, because initUI picks between the editor and the error view by
        // whether checklistCategory is null.
        arguments?.let { bundle ->
            this.checklistCategory = bundle.getParcelable(ARG_KEY_CHECKLIST_CATEGORY)
        }

        initializeActionBar()
        initUI()
    }

    override fun onResume() {
        super.onResume()

        val eventLogger = EventLogger.getInstance(requireContext())
        eventLogger.pushScreenViewEvent(requireActivity(), TAG, "Projects: Edit Checklist")
    }

    private fun initializeActionBar() {
        requireView().fragmentChecklistEditSection_customActionBar.setCustomActionBarListener(object: CustomActionBarListener {
            override fun onActionbarClicked(menuItem: MenuItem, bundle: Bundle?) {
                // Left hands a back action to the host without saving; Right runs the Done flow.
                when(menuItem) {
                    MenuItem.Left -> {
                        fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_ON_BACK_PRESSED))
                    }

                    MenuItem.Right -> {
                        processDoneButtonClick()
                    }

                    else -> {
                        Log.d(TAG, "Clicked item: $menuItem")
                    }
                }
            }
        })

        requireView().fragmentChecklistEditSection_customActionBar.focusTitleView()
    }

    /**
     * Sets up the editor only when a category is present: it fills the title field, wires the
     * length announcement and the delete button, then builds the item list. With no category it
     * shows the default inline error instead.
     */
    private fun initUI() {
        UiCommon.setupSurface(requireView().fragmentChecklistEditSection_mainConstraintLayout, requireActivity())

        requireView().fragmentChecklistEditSection_loadingProgressBar.visibility = View.GONE

        if (checklistCategory != null) {
            requireView().fragmentChecklistEditSection_customExceptionHandlerLayout.hideContainer()

            requireView().fragmentChecklistEditSection_sectionTitleCustomInputTextLayout.setText(checklistCategory?.categoryName ?: "")
            requireView().fragmentChecklistEditSection_sectionTitleCustomInputTextLayout.setCustomBaseInputLayoutListener(object: CustomBaseInputLayoutListener {
                override fun onClicked(view: View?, layoutMode: CustomTextInputLayoutMode) { }
                override fun onTextLengthChanged(view: View?, textLength: Int) {
                    // Fires only when the length is exactly 30. The announcement then formats 40 -
                    // 30 = 10 into the character-count string.
                    if (textLength == 30) {
                        if (BlCommon.isAccessibilityEnabled(requireContext())) {
                            BlCommon.announceForAccessibility(requireContext(), String.format(getString(R.string.dialogAddTask_characterCountContentDescription), (40 - textLength).toString()))
                        }
                    }
                }

                override fun onTextCleared(view: View?) { }
            })

            updateDeleteButton()

            // The fragment deletes nothing itself. The host gets a confirmation action and, if the
            // user confirms, returns action 9967 through updateSection.
            requireView().fragmentChecklistEditSection_deleteTasksLinearLayout.setOnClickListener(object: View.OnClickListener {
                override fun onClick(view: View?) {
                    // The host asks for confirmation (7886) and answers through updateSection.
                    val extras = Bundle()
                    extras.putBoolean(BUNDLE_KEY_HAS_MULTIPLE_TASKS, adapterEditChecklistCategoryItem.getSelectedCategoryItems().size > 1)
                    fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_DELETE_CHECKLIST_ITEMS_CONFIRMATION, extras))
                }
            })

            updateTasksView()
        } else {
            requireView().fragmentChecklistEditSection_customExceptionHandlerLayout.showErrorInlineWithDefaultErrorMessage(false)
        }
    }

    /**
     * Counts only items not marked deleted. For example, 4 items with 1 deleted shows "3" and the
     * list; with 0 left it shows the empty-state layout instead.
     */
    private fun updateTasksView() {
        val unDeletedCategoryItems = checklistCategory?.categoryItems?.filter { item -> !item.itemIsDeleted }
        var unDeletedCategoryItemsCount = 0

        unDeletedCategoryItems?.let {
            unDeletedCategoryItemsCount = it.size
        }

        requireView().fragmentChecklistEditSection_tasksLabelTextView.contentDescription = String.format(getString(R.string.fragmentChecklistEditSection_tasksContentDescription), unDeletedCategoryItemsCount)
        requireView().fragmentChecklistEditSection_tasksCountTextView.text = unDeletedCategoryItemsCount.toString()

        if (unDeletedCategoryItemsCount > 0) {
            requireView().fragmentChecklistEditSection_noTasksLinearLayout.visibility = View.GONE
            requireView().fragmentChecklistEditSection_tasksLinearLayout.visibility = View.VISIBLE

            // The layout manager and adapter are reassigned on every call, which is harmless
            // because the adapter instance never changes.
            categoryItemsRecyclerView = requireView().fragmentChecklistEditSection_tasksRecyclerView
            categoryItemsRecyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            categoryItemsRecyclerView?.adapter = adapterEditChecklistCategoryItem

            if (checklistCategory?.categoryItems != null) {
                adapterEditChecklistCategoryItem.updateCategoryItems(getCategoryItems())
            }

            val callback: ItemTouchHelper.Callback = CustomItemTouchHelperCallback(adapterEditChecklistCategoryItem)

            // Detaches the old helper before making a new one, so the RecyclerView never has two
            // helpers handling its touch events after repeated refreshes.
            itemTouchHelper?.attachToRecyclerView(null)
            itemTouchHelper = ItemTouchHelper(callback)
            itemTouchHelper?.attachToRecyclerView(categoryItemsRecyclerView)
        } else {
            requireView().fragmentChecklistEditSection_noTasksLinearLayout.visibility = View.VISIBLE
            requireView().fragmentChecklistEditSection_tasksLinearLayout.visibility = View.GONE
        }
    }

    /**
     * Returns a fresh list holding only items not marked deleted, or an empty list when the
     * category or its items are null. The adapter gets this copy, not the category's own list.
     */
    private fun getCategoryItems(): List<PWChecklistCategoryItem> {
        val categoryItems = mutableListOf<PWChecklistCategoryItem>()
        val unDeletedCategoryItems = checklistCategory?.categoryItems?.filter { item -> !item.itemIsDeleted }

        if (unDeletedCategoryItems != null) {
            categoryItems.addAll(unDeletedCategoryItems)
        }

        return categoryItems
    }

    /**
     * Gathers every soft-deleted item into one request builder: the first creates the builder and
     * each later one is added with addMoreItem. Returns null when no item is marked deleted.
     */
    private fun getDeletedItemsList(): List<PWDeleteChecklistCategoryItemRequest>? {
        var deletedItemsList: PWDeleteChecklistCategoryItemRequest.Builder? = null

        checklistCategory?.categoryItems?.let { categoryItems ->
            for (item in categoryItems) {
                if (item.itemIsDeleted) {
                    val deletedItemsBuilder = deletedItemsList
                    // Each deleted item must have an itemUid, and the category a userId, or these
                    // assertions throw.
                    val itemUid = item.itemUid!!
                    val userId = checklistCategory!!.userId.toString()

                    if (deletedItemsBuilder == null) {
                        deletedItemsList = PWDeleteChecklistCategoryItemRequest.Builder(itemUid, userId)
                    } else {
                        deletedItemsBuilder.addMoreItem(itemUid, userId)
                        deletedItemsList = deletedItemsBuilder
                    }
                }
            }
        }

        // Non-null whenever isItemsDeleted is true, because that flag is set only together with
        // itemIsDeleted, and processOrderTasks keeps deleted items in the list.
        return deletedItemsList?.build()
    }

    /**
     * The button is dimmed but still clickable with no selection. A confirmed processTaskDeletion
     * then changes nothing and only refreshes the views.
     */
    private fun updateDeleteButton() {
        if (adapterEditChecklistCategoryItem.getSelectedCategoryItems().isNotEmpty()) {
            requireView().fragmentChecklistEditSection_deleteTasksLinearLayout.alpha = 1.0f
            requireView().fragmentChecklistEditSection_deleteTasksLinearLayout.contentDescription = getString(R.string.fragmentChecklistEditSection_deleteTasksContentDescription)
        } else {
            requireView().fragmentChecklistEditSection_deleteTasksLinearLayout.alpha = 0.3f
            requireView().fragmentChecklistEditSection_deleteTasksLinearLayout.contentDescription = getString(R.string.fragmentChecklistEditSection_deleteTasksButtonDisabledContentDescription)
        }
    }

    /**
     * Does nothing if the title input fails its own validation. Otherwise it sets the title flag
     * when the text differs from the stored name, copies the text into the category and starts the
     * update.
     */
    private fun processDoneButtonClick() {
        if(isValidated()) {
            if (checklistCategory != null) {
                val categoryTitle = checklistCategory!!.categoryName
                val updatedCategoryTitle = requireView().fragmentChecklistEditSection_sectionTitleCustomInputTextLayout.getText()

                if (categoryTitle != updatedCategoryTitle) {
                    isSectionTitleChanged = true
                }

                // The name is overwritten even when it is unchanged; whether a rename request is
                // sent depends only on isSectionTitleChanged.
                checklistCategory?.categoryName = requireView().fragmentChecklistEditSection_sectionTitleCustomInputTextLayout.getText()

                processChecklistCategoryUpdate()
            }
        }
    }

    /**
     * Validity is decided entirely by the input layout's isInputTextValid.
     */
    private fun isValidated(): Boolean {
        return requireView().fragmentChecklistEditSection_sectionTitleCustomInputTextLayout.isInputTextValid()
    }

    /**
     * Soft-deletes the selected items by setting itemIsDeleted on the matching entries in
     * checklistCategory, so they leave the list but stay available for the delete request. With
     * nothing selected it only refreshes the views.
     */
    private fun processTaskDeletion() {
        Log.d(TAG, "Delete tasks requested")

        val selectedCategoryItems = adapterEditChecklistCategoryItem.getSelectedCategoryItems()

        if (selectedCategoryItems.isNotEmpty()) {
            if (checklistCategory != null) {
                if (checklistCategory?.categoryItems != null) {
                    for (selectedItem in selectedCategoryItems) {
                        for (categoryItem in checklistCategory!!.categoryItems!!) {
                            // An item matches only when both itemId and itemUid are equal.
                            // Selecting an item twice just sets the same flag again.
                            if ((selectedItem.itemId == categoryItem.itemId) && (selectedItem.itemUid == categoryItem.itemUid)) {
                                categoryItem.itemIsDeleted = true
                                isItemsDeleted = true
                            }
                        }
                    }
                }
            }
        }

        updateTasksView()
        updateDeleteButton()
    }

    /**
     * Rebuilds the category's list as the adapter's current order followed by every deleted item.
     * For example, A, B(deleted), C dragged to C, A becomes C, A, B, so the deleted entries are
     * kept for getDeletedItemsList.
     */
    private fun processOrderTasks() {
        Log.d(TAG, "Order tasks requested")

        val categoryItems = mutableListOf<PWChecklistCategoryItem>()
        categoryItems.addAll(adapterEditChecklistCategoryItem.getCategoryItems())

        checklistCategory?.categoryItems?.let { existingCategoryItems ->
            for (item in existingCategoryItems) {
                if (item.itemIsDeleted) {
                    categoryItems.add(item)
                }
            }
        }

        // Replaces the category's list with this new one; later requests and analytics read this
        // order.
        checklistCategory?.categoryItems = categoryItems

        // Any non-empty list counts as rearranged, whether or not the order changed.
        if (categoryItems.isNotEmpty()) {
            isItemsRearranged = true
        }

        updateTasksView()
        updateDeleteButton()
    }

    /**
     * With no network it only shows a dialog and sends nothing. With no flag set it reports
     * success to the host at once. Otherwise it shows progress and starts one thread per flagged
     * change.
     */
    private fun processChecklistCategoryUpdate() {
        if (UiCommon.isNetworkConnected(requireContext())) {
            if (isItemsRearranged || isItemsDeleted || isSectionTitleChanged) {
                fixOrientation()

                val progressMessage = getString(R.string.activityTaskEditBase_progressEditCategoryText)
                showProgressDialog(progressMessage)
                // Reset before counting. For example, a rename plus a deletion gives 2; two
                // HTTP_OK responses bring it to 1 and then 0, and only the second calls
                // navigateOnSuccess with 0.
                requestCount = 0

                // Each request runs on its own plain Thread, and its result arrives later as a bus
                // event handled by one of the @Subscribe methods below.
                if (isSectionTitleChanged) {
                    ++requestCount

                    Thread {
                        PWProjectService.updateChecklistCategoryName(PWUpdateChecklistCategoryName(requireView().fragmentChecklistEditSection_sectionTitleCustomInputTextLayout.getText(), checklistCategory!!.categoryUid.toString()))
                    }.start()
                }

                if (isItemsDeleted) {
                    ++requestCount

                    // The delete request is built on the worker thread from the category as it is
                    // at that moment.
                    Thread {
                        val request = getDeletedItemsList()!!

                        PWProjectService.deleteChecklistCategoryItems(request.toMutableList())
                    }.start()
                }

                if (isItemsRearranged) {
                    ++requestCount

                    Thread {
                        PWProjectService.orderChecklistCategoryItems(checklistCategory!!)
                    }.start()
                }

            } else {
                // No changes were made, so there is nothing to send, and the host gets the same
                // success action that a full set of OK responses would give.
                fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_ON_CHECKLIST_CATEGORY_SUCCESS))
            }
        } else {
            // Asserts that fragmentManager is non-null.
            UiCommon.showNetworkNotAvailableDialog(fragmentManager!!, requireContext())
        }
    }

    @Subscribe
    fun onSuccessfulUpdateChecklistCategoryNameResponse(response: UpdateChecklistCategoryNameResponse) {
        // eventResult stays "failure" unless the response is HTTP_OK. On failure the count stays
        // above zero, so no later success can navigate.
        var eventResult = "failure"

        if (response.responseCode == HttpURLConnection.HTTP_OK) {
            --requestCount

            Log.d(TAG, "Successfully updated the checklist category name: ${response.responseCode}")

            eventResult = "success"
            navigateOnSuccess()
        } else {
            Log.d(TAG, "[ActivityTaskEdit:onSuccessfulUpdateCategoryTitleResponse]Oops!! Something went wrong.")
            hideProgressDialog()
            UiCommon.showSnackBarWithGenericError(requireActivity(), requireView().fragmentChecklistEditSection_mainConstraintLayout)
        }

        // [ANALYTICS] Checklist edit
        if (this.checklistCategory != null) {
            // The analytics event needs at least one item to look up the project summary, and is
            // sent only if the title actually changed.
            val categoryItems = checklistCategory!!.categoryItems

            if (categoryItems.orEmpty().isNotEmpty()) {
                var projectSummary: PWProjectSummary? = null
                val serviceProject = WriterApplication.instance.serviceProject

                if (serviceProject != null) {
                    projectSummary = serviceProject.getStoredProjectSummaryRelevantTo(categoryItems!![0])
                }

                if (projectSummary != null) {
                    // Uses the first item of the list as the reference for the event.
                    if (isSectionTitleChanged) {
                        sendChecklistAnalyticsEvent(projectSummary.project!!, projectSummary.checklists!!, checklistCategory!!.categoryItems!![0], TAG, "edit_section_title", "Projects: Edit Checklist", eventResult)
                    }
                }
            }
        }

        resetOrientationAfterDelay()
    }

    /**
     * Handles the result of the delete request in the same way as the rename handler: decrement
     * and try to navigate on HTTP_OK, hide progress and show a snackbar otherwise.
     */
    @Subscribe
    fun onSuccessfulDeleteCategoryItemsResponse(response: DeleteChecklistCategoryItemResponse) {
        var eventResult = "failure"

        if (response.responseCode == HttpURLConnection.HTTP_OK) {
            --requestCount

            Log.d(TAG, "Successfully deleted the checklist category item: ${response.responseCode}")

            eventResult = "success"
            navigateOnSuccess()
        } else {
            Log.d(TAG, "[ActivityTaskEdit:onSuccessfulDeleteCategoryItemsResponse]Oops!! Something went wrong.")
            hideProgressDialog()
            UiCommon.showSnackBarWithGenericError(requireActivity(), requireView().fragmentChecklistEditSection_mainConstraintLayout)
        }

        // [ANALYTICS] Checklist edit
        val projectSummary = WriterApplication.instance.serviceProject?.getStoredProjectSummaryRelevantTo(checklistCategory!!.categoryItems!![0])
        // One analytics event is sent for each item marked deleted, all with the same result.
        val categoryItems = checklistCategory?.categoryItems

        if (projectSummary != null) {
            if (isItemsDeleted) {
                categoryItems?.let { items ->
                    for (item in items) {
                        if (item.itemIsDeleted) {
                            sendChecklistAnalyticsEvent(projectSummary.project!!, projectSummary.checklists!!, item, TAG, "delete_checklist_item", "Projects: Edit Checklist", eventResult)
                        }
                    }
                }
            }
        }

        resetOrientationAfterDelay()
    }

    /**
     * Reorder result handler. It sends a single analytics event keyed on the first item in the
     * current order.
     */
    @Subscribe
    fun onSuccessfulReorderItemsResponse(response: OrderChecklistCategoryItemsResponse) {
        var eventResult = "failure"

        if (response.responseCode == HttpURLConnection.HTTP_OK) {
            --requestCount

            Log.d(TAG, "Successfully reodered the checklist category item: ${response.responseCode}")

            eventResult = "success"
            navigateOnSuccess()
        } else {
            Log.d(TAG, "[ActivityTaskEdit:onSuccessfulReorderItemsResponse]Oops!! Something went wrong.")
            hideProgressDialog()
            UiCommon.showSnackBarWithGenericError(requireActivity(), requireView().fragmentChecklistEditSection_mainConstraintLayout)
        }

        // [ANALYTICS] Checklist edit
        val projectSummary = WriterApplication.instance.serviceProject?.getStoredProjectSummaryRelevantTo(checklistCategory!!.categoryItems!![0])

        // The event is sent whenever a summary is found, whether the response succeeded or not.
        if (projectSummary != null) {
            sendChecklistAnalyticsEvent(projectSummary.project!!, projectSummary.checklists!!, checklistCategory!!.categoryItems!![0], TAG, "checklist_item_rearrange", "Projects: Edit Checklist", eventResult)
        }

        resetOrientationAfterDelay()
    }

    /**
     * Called for any PWErrorEvent this fragment receives. It always hides progress, and it shows a
     * specific snackbar only for the three error types listed.
     */
    @Subscribe
    fun onUpdateCategoryError(errorEvent: PWErrorEvent) {
        hideProgressDialog()

        // This first message is only logged; it is replaced below by the analytics debug string
        // built from the code, message and description.
        var errorMessage = getString(R.string.dialogCustom_ErrorMessageDefaultText) + " " + errorEvent.errorMessage
        Log.d(TAG, errorMessage)

        // Each handled type also sets analyticsEventKey for the failure event below. Other types
        // show no snackbar and keep the previous key.
        when(errorEvent.errorType) {
            -55 -> {
                UiCommon.showSnackBar(requireView().fragmentChecklistEditSection_mainConstraintLayout, getString(R.string.fragmentProjectChecklist_errorUpdateChecklistCategoryNameText))
                analyticsEventKey = "edit_section_title"
            }

            -22 -> {
                UiCommon.showSnackBar(requireView().fragmentChecklistEditSection_mainConstraintLayout, getString(R.string.fragmentProjectChecklist_errorDeleteChecklistItemsText))
                analyticsEventKey = "delete_checklist_item"
            }

            -25 -> {
                UiCommon.showSnackBar(requireView().fragmentChecklistEditSection_mainConstraintLayout, getString(R.string.fragmentProjectChecklist_errorReorderChecklistText))
                analyticsEventKey = "checklist_item_rearrange"
            }
        }

        // [ANALYTICS - Error] Checklist edit
        errorMessage = String.format(getString(R.string.analytics_debugMessageError), errorEvent.errorCode, errorEvent.errorMessage, errorEvent.errorDescription)

        // A failure event is sent only when the category has items and a stored project summary is
        // found for the first one.
        val categoryItems = checklistCategory?.categoryItems

        if (categoryItems.orEmpty().isNotEmpty()) {
            val projectSummary = WriterApplication.instance.serviceProject?.getStoredProjectSummaryRelevantTo(categoryItems!![0])

            if (projectSummary != null) {
                sendChecklistAnalyticsEvent(projectSummary.project!!, projectSummary.checklists!!, checklistCategory!!.categoryItems!![0], TAG, analyticsEventKey, "Projects: Edit Checklist", "failure", errorMessage)
            }
        }

        resetOrientationAfterDelay()
    }

    /**
     * Entry point for the host's callbacks. Only action 9967 is handled, and it applies the
     * confirmed deletion to the local list; nothing is sent until Done.
     */
    fun updateSection(activityBaseCallback: ActivityBaseCallback) {
        Log.d(TAG, "Received[FragmentChecklistEditSection]:${activityBaseCallback.callbackAction}")

        when (activityBaseCallback.callbackAction) {
            9967 -> {
                Log.d(TAG, "FragmentChecklistEditSection:ACTION_DELETE_CONFIRMED")
                processTaskDeletion()
            }
        }
    }

    /**
     * Called after each HTTP_OK response and acts only when that response was the last one still
     * outstanding. A failure leaves the count above zero, so it never navigates after one.
     */
    private fun navigateOnSuccess() {
        if (requestCount == 0) { // All pending update requests succeeded
            hideProgressDialog()

            fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_ON_CHECKLIST_CATEGORY_SUCCESS))
        }
    }
}
