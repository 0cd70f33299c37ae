/*
 * Shows the default project's details: its title, due date, checklist progress and an interactive
 * checklist, with its data fetched through PWProjectService. onViewCreated either reuses saved
 * details or calls requestProjectDetails, which locks the screen orientation. The Otto @Subscribe
 * handlers receive the success or error event, render it through updateView (which calls
 * updateProgress and updateChecklistLayout) and release the orientation. Checklist interactions
 * come back through the listener object, which forwards navigation to
 * fragmentBaseInteractionListener and counts in-flight item updates. A task add is split in two:
 * onAddTaskClicked stores mCategoryItemToAdd, then the host's updateProjectDetails callback with
 * action 9981 builds and sends the request.
 */
package com.melvivik.writer.base.view.fragment.project

import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.snackbar.Snackbar
import com.melvivik.libs.tooltips.NexusTooltip
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.model.project.ProjectChecklistCategoryItem
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.tool.calendar.WriterCalendar
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.CustomExceptionHandlerLayout
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar
import com.melvivik.writer.base.util.ui.project.CustomChecklistCategoryLayout
import com.melvivik.writer.base.util.ui.project.CustomChecklistsLayout
import com.melvivik.writer.base.util.ui.project.ProgressBarAnimation
import com.melvivik.writer.base.util.ui.snackbar.CustomSnackBar
import com.melvivik.writer.base.view.activity.ActivityBase
import com.melvivik.writer.base.view.fragment.FragmentBase
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.checklist.PWAddChecklistCategoryItemRequest
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategoryItem
import com.melvivik.writer.lib.projects.model.checklist.response.PWChecklistResponse
import com.melvivik.writer.lib.projects.model.project.PWProjectDetails
import com.melvivik.writer.lib.projects.model.project.PWProjectSummary
import com.melvivik.writer.lib.projects.model.project.response.PWProjectResponse
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.squareup.otto.Subscribe
import java.util.Calendar

/**
 * Implements OnClickListener for the project settings button and OnDismissListener so that closing
 * one tooltip can open the next.
 */
@Suppress("UNUSED")
class FragmentProjectDetails : FragmentBase(), View.OnClickListener, NexusTooltip.OnDismissListener {

    //region Inner Classes
    private var mCustomChecklistCategoryLayoutListener = object: CustomChecklistCategoryLayout.CustomChecklistCategoryLayoutListener {
        // The counter goes up before the orientation is locked, and each
        // onUpdateCategoryItemComplete lowers it. For example, two items toggled quickly raise it
        // to 2; the first completion leaves 1 and keeps the lock, and the second reaches 0 and
        // releases it.
        override fun onUpdateCategoryItemRequested(checklistCategoryItem: PWChecklistCategoryItem) {
            Log.d(TAG, "[FragmentProjectDetails.AdapterChecklistCategoryItemListener]onUpdateCategoryItemRequested()")

            //Stop orientation change during network call.
            mNumberOfChecklistCompleteRequests++
            fixOrientation()
        }

        // Keeps mExpandedChecklistCategoryId in step with the layout, so the same category can be
        // expanded again after recreation or a reload through setChecklist.
        override fun onCategoryStateChanged(checklistCategory: PWChecklistCategory, isExpanded: Boolean) {
            Log.d(TAG, "[FragmentProjectDetails.AdapterChecklistCategoryItemListener]onCategoryStateChanged()")

            if (isExpanded) {
                // Scrolls so the top of the checklists layout is at the top of the scroll view
                // before the layout updates its sub-views for the expanded category.
                requireView().findViewById<NestedScrollView>(R.id.fragmentProjectDetails_scrollView).scrollTo(0, requireView().findViewById<CustomChecklistsLayout>(R.id.fragmentProjectDetails_customChecklistsLayout).top)
                requireView().findViewById<CustomChecklistsLayout>(R.id.fragmentProjectDetails_customChecklistsLayout).updateSubViewStates(checklistCategory)
                mExpandedChecklistCategoryId = checklistCategory.categoryId
            } else {
                // Collapsing a category that is not the remembered one leaves the remembered id in
                // place.
                if (mExpandedChecklistCategoryId == checklistCategory.categoryId) {
                    mExpandedChecklistCategoryId = null
                }
            }
        }

        override fun onCategoryEditButtonClicked(checklistCategory: PWChecklistCategory) {
            Log.d(TAG, "[FragmentProjectDetails.AdapterChecklistCategoryItemListener]onCategoryEditButtonClicked()")

            // The host receives the whole category as a Parcelable under
            // BUNDLE_EXTRAS_SELECTED_CHECKLIST_CATEGORY.
            val extras = Bundle()
            extras.putParcelable(BUNDLE_EXTRAS_SELECTED_CHECKLIST_CATEGORY, checklistCategory)
            fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_OPEN_EDIT_CHECKLIST_SECTION, extras))
        }

        override fun onCategoryItemClicked(checklistCategoryItem: PWChecklistCategoryItem) {
            Log.d(TAG, "[FragmentProjectDetails.AdapterChecklistCategoryItemListener]onCategoryItemClicked()")

            // The item is sent together with the project's creation date and due date, which the
            // editor receives as the task's start and end bounds. If no details are loaded, both
            // dates are put as null.
            val bundle = Bundle()
            bundle.putParcelable(BUNDLE_EXTRAS_SELECTED_CHECKLIST_CATEGORY_ITEM, checklistCategoryItem)
            bundle.putSerializable(BUNDLE_EXTRAS_TASK_START_DATE, mProjectDetails?.project?.getDateCreated())
            bundle.putSerializable(BUNDLE_EXTRAS_TASK_END_DATE, mProjectDetails?.project?.getProjectDueDate())
            fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_OPEN_CHECKLIST_ITEM_EDIT, bundle))
        }

        override fun onVideoItemClicked(categoryItemId: String?, resourceUrl: String?) {
            Log.d(TAG, "[FragmentProjectDetails.AdapterChecklistCategoryItemListener]onVideoItemClicked() CategoryId:[$categoryItemId] || VideoURL:[$resourceUrl]")

            // resourceUrl is passed as received, including when it is null.
            UiCommon.playVideo(requireActivity(), resourceUrl, "", true)
        }

        override fun onUpdateCategoryItemComplete(checklistCategoryItem: PWChecklistCategoryItem, responseStatus: String, debugMessage: String?) {
            Log.d(TAG, "[FragmentProjectDetails.AdapterChecklistCategoryItemListener]onUpdateCategoryItemComplete()")

            try {
                // Any exception here, including from !! on a null project or checklist list, is
                // caught below and skips the later steps in this block. The counter decrement in
                // finally still runs.
                if (mProjectDetails != null) {
                    updateProgress(mProjectDetails!!)

                    if (requireView().findViewById<CustomChecklistsLayout>(R.id.fragmentProjectDetails_customChecklistsLayout) != null)
                        requireView().findViewById<CustomChecklistsLayout>(R.id.fragmentProjectDetails_customChecklistsLayout).refreshLayout()
                }
                // Asks the host to refresh the project list whether or not details are loaded.
                fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_REFRESH_PROJECT_LIST))

                // Sends the item-status analytics event with the status and debug message that the
                // layout reported.
                sendChecklistAnalyticsEvent(mProjectDetails?.project!!, mProjectDetails?.checklists!!, checklistCategoryItem, TAG, "checklist_item_status", "Projects: Project Details", responseStatus, debugMessage)

            } catch (e: Exception) {
                Log.d(TAG, "Exception Occurred: ${e.message}")
            } finally {
                //Unlock orientation once all pending requests have completed.
                mNumberOfChecklistCompleteRequests--

                if (mNumberOfChecklistCompleteRequests == 0)
                    resetOrientationAfterDelay()
            }
        }

        override fun onAddTaskClicked(categoryItem: ProjectChecklistCategoryItem) {
            Log.d(TAG, "[FragmentProjectDetails.AdapterChecklistCategoryItemListener]onAddTaskClicked()")

            // Only enabled placeholders start an add. The stored item is what the 9981 branch of
            // updateProjectDetails and the -20 error branch read later.
            if (categoryItem.isEnabled) {
                mCategoryItemToAdd = categoryItem

                val bundle = Bundle()
                bundle.putSerializable(BUNDLE_EXTRAS_TASK_START_DATE, mProjectDetails?.project?.getDateCreated())
                bundle.putSerializable(BUNDLE_EXTRAS_TASK_END_DATE, mProjectDetails?.project?.getProjectDueDate())

                // With accessibility on, the host opens a full create screen and also gets the
                // project id, the item order and the matching category. Otherwise it opens the
                // add-task dialog with only the date bounds.
                if (BlCommon.isAccessibilityEnabled(requireContext())) {
                    bundle.putString(BUNDLE_EXTRAS_PROJECT_ID, mProjectDetails?.project?.getProjectId())
                    bundle.putInt(BUNDLE_EXTRAS_TASK_ORDER, categoryItem.itemOrder)
                    bundle.putParcelable(BUNDLE_EXTRAS_SELECTED_CHECKLIST_CATEGORY, getChecklistCategory(categoryItem.categoryId))
                    fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_OPEN_CHECKLIST_ITEM_CREATE, bundle))
                } else {
                    fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_OPEN_ADD_TASK_DIALOG, bundle))
                }

            } else {
                // For a disabled item, the item's own disabledMessage is used for both the
                // accessibility announcement and the snackbar.
                val disabledMessage = categoryItem.disabledMessage

                if (BlCommon.isAccessibilityEnabled(requireContext())) {
                    BlCommon.announceForAccessibility(requireContext(), disabledMessage)
                } else {
                    // The snackbar is indefinite, so the flag stops a second one from being
                    // stacked. Only the close button clears the flag.
                    if (!mDisabledSnackBarVisible) {
                        CustomSnackBar.show(requireView().findViewById<ConstraintLayout>(R.id.fragmentProjectDetails_mainLinearLayout), disabledMessage, Snackbar.LENGTH_INDEFINITE, true, object: CustomSnackBar.CustomSnackBarListener {
                            override fun onCloseButtonClicked() {
                                mDisabledSnackBarVisible = false
                            }
                        })
                        mDisabledSnackBarVisible = true
                    }
                }
            }
        }
    }
    //endregion

    //region Properties & Member Variables
    private var mCustomExceptionHandlerLayout: CustomExceptionHandlerLayout? = null
    /**
     * Stays null until onDismiss creates it, which limits the edit-checklist popup to one creation
     * per fragment instance.
     */
    private var mTooltipEditChecklist: NexusTooltip? = null

    /**
     * The loaded project details; null means they must be fetched. It is cleared when the restored
     * project differs from the default, when the fragment exits, and before each reload in
     * updateProjectDetails.
     */
    var mProjectDetails: PWProjectDetails? = null
    /**
     * The placeholder whose add is pending. It is set in onAddTaskClicked, saved across recreation
     * and cleared by action 9964.
     */
    var mCategoryItemToAdd: ProjectChecklistCategoryItem? = null

    var mExpandedChecklistCategoryId: String? = null
    /**
     * The number of checklist item updates whose completion has not arrived yet; orientation is
     * released only at zero.
     */
    var mNumberOfChecklistCompleteRequests = 0
    var mDisabledSnackBarVisible = false

    /**
     * False once the loaded project's due date has passed. It is given to setChecklist and,
     * inverted, tells the project selector to show past projects.
     */
    private var mIsCurrentProjectDetails = true
    //endregion

    //region Constants
    companion object {
        /**
         * Used as the log tag, as the analytics source and as the fragment name sent to the
         * project selector.
         */
        val TAG: String = FragmentProjectDetails::class.java.simpleName

        fun newInstance(): FragmentProjectDetails {
            return FragmentProjectDetails()
        }

        /**
         * Date patterns for the visible due date and for its spoken content description, which
         * also includes the weekday.
         */
        private const val DUE_DATE_FORMAT = "MMMM dd, yyyy"
        private const val DUE_DATE_READABLE_FORMAT = "EEEE MMMM dd, yyyy"

        /**
         * Keys for onSaveInstanceState; each is read back in onViewCreated.
         */
        private const val KEY_PROJECT_DETAIL_RESPONSE = "key_projects_detail_response"
        private const val KEY_CATEGORY_ITEM_TO_ADD = "key_category_item_to_add"
        private const val KEY_EXPANDED_CHECKLIST_CATEGORY_ID = "key_expanded_checklist_category_id"

        //region Bundle Extras Keys
        const val BUNDLE_EXTRAS_PROJECT_ID = "bundle_extras_project_id"
        /**
         * Keys shared with the host in interaction bundles; the add-task title and due date keys
         * are read back from the callback extras in updateProjectDetails.
         */
        const val BUNDLE_EXTRAS_SELECTED_CHECKLIST_CATEGORY = "bundle_extras_selected_checklist_category"
        const val BUNDLE_EXTRAS_SELECTED_CHECKLIST_CATEGORY_ITEM = "bundle_extras_selected_checklist_category_item"
        const val BUNDLE_EXTRAS_TASK_ORDER = "bundle_extras_task_order"
        const val BUNDLE_EXTRAS_TASK_START_DATE = "bundle_extras_task_start_date"
        const val BUNDLE_EXTRAS_TASK_END_DATE = "bundle_extras_task_end_date"
        const val BUNDLE_EXTRAS_ADD_TASK_TITLE = "bundle_extras_add_task_title"
        const val BUNDLE_EXTRAS_ADD_TASK_DUE_DATE = "bundle_extras_add_task_due_date"
        //endregion
    }
    //endregion

    // Finds the checklist category with the given id in the loaded project details.
    private fun getChecklistCategory(categoryId: String?): PWChecklistCategory? {
        // A linear search that returns the first category whose id matches. It returns null when
        // the id or the details are null or no category matches.
        if (categoryId != null && mProjectDetails != null && mProjectDetails?.checklists != null) {
            for (category in mProjectDetails!!.checklists!!) {
                if (category.categoryId == categoryId) {
                    return category
                }
            }
        }
        return null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated without attaching, as the fragment contract requires.
        return inflater.inflate(R.layout.fragment_project_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //region Set Listeners
        requireView().findViewById<TextView>(R.id.fragmentProjectDetails_projectSettingsButtonTextView).setOnClickListener(this)
        //endregion

        WriterApplication.instance.initializeProjectService()

        // Restores the cached details, the pending add item and the expanded category when the
        // view is recreated.
        if (savedInstanceState != null) {
            mProjectDetails = savedInstanceState.getParcelable(KEY_PROJECT_DETAIL_RESPONSE)
            mCategoryItemToAdd = savedInstanceState.getParcelable(KEY_CATEGORY_ITEM_TO_ADD)
            mExpandedChecklistCategoryId = savedInstanceState.getString(KEY_EXPANDED_CHECKLIST_CATEGORY_ID)
        }

        // Drops cached details that belong to another project. If there is no default project, any
        // non-null cache is also dropped because the ids differ.
        if (mProjectDetails?.project?.getProjectId() != WriterApplication.instance.getDefaultProject()?.getProjectId()) {
            mProjectDetails = null
        }
        // The retry button of the inline error container simply repeats the fetch.
        mCustomExceptionHandlerLayout = requireView().findViewById<CustomExceptionHandlerLayout>(R.id.fragmentProjectDetails_customExceptionHandlerLayout)
        mCustomExceptionHandlerLayout?.setCustomExceptionHandlerLayoutListener(object: CustomExceptionHandlerLayout.CustomExceptionHandlerLayoutListener {
            override fun reTry() {
                Log.d(TAG, "FragmentProjectDetails::retry called.")
                requestProjectDetails()
            }
        })

        if (mProjectDetails == null) {
            requestProjectDetails()
        } else {
            // Cached details are shown at once without a network call.
            toggleMainView(false)
            updateView(mProjectDetails!!)
        }
        // Runs last, after any cached details are set, so the title can include the project name.
        initializeActionBar()
    }

    /**
     * Also called after each successful fetch and by action 9964, so the title follows the current
     * project.
     */
    private fun initializeActionBar() {
        requireView().findViewById<CustomActionBar>(R.id.fragmentProjectDetails_customActionBar).setCustomActionBarListener(object: CustomActionBar.CustomActionBarListener {
            override fun onActionbarClicked(menuItem: CustomActionBar.MenuItem, bundle: Bundle?) {
                when(menuItem) {
                    CustomActionBar.MenuItem.Title -> {
                        val extras = Bundle()
                        extras.putString("bundle_key_fragment_name", TAG)
                        // An expired project asks the selector to open on past projects.
                        extras.putBoolean("bundle_key_show_past_projects", !mIsCurrentProjectDetails)

                        fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_OPEN_SELECT_PROJECT), extras)
                    }

                    CustomActionBar.MenuItem.Left -> {
                        // Releases any orientation lock before asking the host to go back.
                        resetOrientation()
                        fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_ON_BACK_PRESSED))
                    }

                    else -> { Log.d(TAG, "Clicked item: $menuItem") }
                }
            }
        })

        // Sets the title text, then moves focus to the title view.
        setCustomActionbarTitleWithProjectName(requireView().findViewById<CustomActionBar>(R.id.fragmentProjectDetails_customActionBar), getString(R.string.fragmentProjectDetailsTitle))
        requireView().findViewById<CustomActionBar>(R.id.fragmentProjectDetails_customActionBar).focusTitleView()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves the pending add item and the expanded category along with the details, so an add
        // started before recreation can still finish.
        outState.putParcelable(KEY_PROJECT_DETAIL_RESPONSE, mProjectDetails)
        outState.putParcelable(KEY_CATEGORY_ITEM_TO_ADD, mCategoryItemToAdd)
        outState.putString(KEY_EXPANDED_CHECKLIST_CATEGORY_ID, mExpandedChecklistCategoryId)

        super.onSaveInstanceState(outState)
    }

    /**
     * Details are dropped only when the fragment is leaving, so coming back later forces a fresh
     * fetch; otherwise the cache is kept.
     */
    override fun onStop() {
        Log.d(TAG,"FragmentProjectDetails:onStop()")
        if (isFragmentGoingToExit) {
            mProjectDetails = null
        }
        super.onStop()
    }

    override fun onClick(view: View?) {
        when (view) {
            // Compares the clicked view with the settings button found by id.
            requireView().findViewById<TextView>(R.id.fragmentProjectDetails_projectSettingsButtonTextView) -> {
                if (fragmentBaseInteractionListener != null) {
                    fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_OPEN_PROJECT_EDIT))
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Logs a screen-view event on every resume, not only on first creation.
        EventLogger.getInstance(requireContext()).pushScreenViewEvent(requireActivity(), TAG, "Projects: Project Details")
    }

    private fun pushInteractions(action: Int) {
        fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(action))
    }

    /**
     * With the default true, shows the spinner and hides the content; with false, does the
     * reverse. Both ways hide the error container.
     */
    private fun toggleMainView(isLoading: Boolean = true) {
        if (isLoading) {
            requireView().findViewById<ProgressBar>(R.id.fragmentProjectDetails_loadingProgressBar).visibility = View.VISIBLE
            requireView().findViewById<NestedScrollView>(R.id.fragmentProjectDetails_scrollView).visibility = View.GONE
        } else {
            requireView().findViewById<NestedScrollView>(R.id.fragmentProjectDetails_scrollView).visibility = View.VISIBLE
            requireView().findViewById<ProgressBar>(R.id.fragmentProjectDetails_loadingProgressBar).visibility = View.GONE
        }
        mCustomExceptionHandlerLayout?.hideContainer()
    }

    /**
     * Hides both content and spinner and picks one error message. Network unavailable wins over a
     * received event, and the default message is used when neither applies.
     */
    private fun hideMainView(isNetworkNotAvailable: Boolean, errorEvent: PWErrorEvent?) {
        requireView().findViewById<NestedScrollView>(R.id.fragmentProjectDetails_scrollView).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.fragmentProjectDetails_loadingProgressBar).visibility = View.GONE

        mCustomExceptionHandlerLayout?.showContainer()
        if (isNetworkNotAvailable) {
            mCustomExceptionHandlerLayout?.showErrorInlineNetworkUnavailable()
        } else if (errorEvent != null) {
            mCustomExceptionHandlerLayout?.showErrorInlineWithReceivedErrorMessage(errorEvent)
        } else {
            mCustomExceptionHandlerLayout?.showErrorInlineWithDefaultErrorMessage()
        }
    }

    private fun updateView(projectDetails: PWProjectDetails) {
        // Requires a non-null project and due date, because the !! calls throw otherwise. The
        // visible text uses DUE_DATE_FORMAT and the spoken text uses the weekday pattern.
        val projectDueDate = String.format(context?.getString(R.string.fragmentProjectDetails_dueDateText).toString(), BlCommon.convertDate(projectDetails.project?.getProjectDueDate()!!, DUE_DATE_FORMAT))
        val projectDueDateReadable = String.format(context?.getString(R.string.fragmentProjectDetails_contentDescriptionProjectDueInText).toString(), BlCommon.convertDate(projectDetails.project?.getProjectDueDate()!!, DUE_DATE_READABLE_FORMAT))

        requireView().findViewById<TextView>(R.id.fragmentProjectDetails_projectDueDateTextView).text = projectDueDate
        requireView().findViewById<TextView>(R.id.fragmentProjectDetails_projectDueDateTextView).contentDescription = projectDueDateReadable
        requireView().findViewById<TextView>(R.id.fragmentProjectDetails_projectTitleTextView).text = projectDetails.project?.getProjectName()

        updateProgress(projectDetails)

        updateChecklistLayout(projectDetails)
    }

    /**
     * Public so the checklist listener can recompute after an item change without rebuilding the
     * checklist.
     */
    fun updateProgress(projectDetails: PWProjectDetails) {
        try {
            val checklistProgress = BlCommon.getChecklistProgress(projectDetails.checklists)
            val progressPercentageText = String.format(getString(R.string.fragmentProjectListItem_progressPercentageText), "$checklistProgress%")
            requireView().findViewById<TextView>(R.id.fragmentProjectDetails_progressPercentageTextView).text = progressPercentageText

            try {
                // Animates from the bar's current value to the new percentage over 1000 ms. For
                // example, a bar at 40 and a new progress of 60 animates 40 to 60.
                val progressBarAnimation = ProgressBarAnimation(requireView().findViewById(R.id.fragmentProjectDetails_progressBar), requireView().findViewById<ProgressBar>(R.id.fragmentProjectDetails_progressBar).progress.toFloat(), checklistProgress.toFloat())
                progressBarAnimation.duration = 1000

                requireView().findViewById<ProgressBar>(R.id.fragmentProjectDetails_progressBar)?.startAnimation(progressBarAnimation)
            } catch (e: Exception) {
                Log.d(TAG, "Exception Occurred: ${e.message}")
            }

            val progressTodoCount = BlCommon.getChecklistTodoCount(projectDetails.checklists)
            val taskCount = String.format(getString(R.string.fragmentProjectDetails_projectChecklistTasksCountText), progressTodoCount)
            requireView().findViewById<TextView>(R.id.fragmentProjectDetails_projectChecklistTitleTaskCountTextView).text = taskCount

        } catch (e: Exception) {
            Log.d(TAG, "[FragmentProjectDetails:updateProgress()]" + "Exception Occurred: ${e.message}")
        }
    }

    private fun updateChecklistLayout(projectDetails: PWProjectDetails) {

        //region Customize the Layout Using Custom Layout
        val projectId = projectDetails.project?.getProjectId() ?: ""

        // Must be computed before setChecklist, which receives it.
        mIsCurrentProjectDetails = isCurrentProject(projectDetails)
        requireView().findViewById<CustomChecklistsLayout>(R.id.fragmentProjectDetails_customChecklistsLayout).setChecklist(projectId, projectDetails.checklists, mExpandedChecklistCategoryId, mCustomChecklistCategoryLayoutListener, mIsCurrentProjectDetails)
        //endregion

        //region Tooltips
        showSelectProjectTooltip(requireView().findViewById<CustomActionBar>(R.id.fragmentProjectDetails_customActionBar).getTitleMenuItem())

        // When accessibility is on, the 9903 tip becomes the content description of the first
        // checklist child instead of a popup, and it is marked as shown.
        if (BlCommon.shouldShowTooltip(requireContext(), 9903) && BlCommon.isAccessibilityEnabled(requireContext())) {

            val item = requireView().findViewById<CustomChecklistsLayout>(R.id.fragmentProjectDetails_customChecklistsLayout).getChildView(0)
            val contentDescription = "${getString(R.string.tooltips_checklistEditTitle)}${getString(R.string.tooltips_checklistEditSubText)}"

            item?.contentDescription = contentDescription
            BlCommon.setTooltipShown(requireContext(), 9903)
        }
        //endregion
    }

    //region NexusTooltip.OnDismissListener
    override fun onDismiss(tooltip: NexusTooltip?, tooltipId: Int) {
        // Closing tooltip 9904 opens tooltip 9903 on the first checklist child. This happens only
        // without accessibility, when the child exists, when 9903 is still due and when no 9903
        // popup has been made yet.
        if (tooltipId == 9904) {

            val targetView = requireView().findViewById<CustomChecklistsLayout>(R.id.fragmentProjectDetails_customChecklistsLayout).getChildView(0)

            if (!BlCommon.isAccessibilityEnabled(requireContext())
                    && targetView != null
                    && BlCommon.shouldShowTooltip(requireContext(), 9903)
                    && mTooltipEditChecklist == null) {

                mTooltipEditChecklist = BlCommon.getNexusTooltip(requireContext(), 9903, targetView, getString(R.string.tooltips_checklistEditTitle), getString(R.string.tooltips_checklistEditSubText), Gravity.TOP, this)
                mTooltipEditChecklist?.show()
            }
        }
        super.onDismiss(tooltip, tooltipId)
    }
    //endregion

    private fun isCurrentProject(projectDetails: PWProjectDetails): Boolean {
        // A null project counts as current; only a negative date difference to the due date marks
        // a project as past.
        var isCurrentProjectDetails = true

        if (projectDetails.project != null && BlCommon.getDateDifference(projectDetails.project!!.getProjectDueDate()) < 0) {
            isCurrentProjectDetails = false
        }
        return isCurrentProjectDetails
    }

    private fun requestProjectDetails() {

        Log.d(TAG, "Requesting project details.")

        // Offline, no orientation lock is taken and the inline network error is shown instead.
        if (UiCommon.isNetworkConnected(requireActivity())) {
            fixOrientation()

            // Requires a default project, because the !! throws otherwise.
            val projectId = WriterApplication.instance.getDefaultProject()?.getProjectId()!!
            PWProjectService.requestProjectDetails(projectId)

            // Shows the spinner until one of the @Subscribe handlers replies.
            toggleMainView()
        } else {
            hideMainView(true, null)
        }
    }

    @Subscribe fun onSuccessfulProjectDetailResponse(response: PWProjectResponse.ProjectDetailResponse) {
        // Both a project and checklists are required; otherwise the default inline error is shown.
        if (response.projectDetails.project != null && response.projectDetails.checklists != null) {
            toggleMainView(false)

            Log.d(TAG, "Successful Project Detail Response:")

            mProjectDetails = response.projectDetails
            // The fetched details become the application's default project.
            WriterApplication.instance.setDefaultProject(mProjectDetails!!)

            updateView(response.projectDetails)

            // The calendar is updated only with calendar permission and only if an event for this
            // project already exists.
            if (hasCalendarPermissions() && response.projectDetails.project != null && WriterCalendar.isCalendarEventAvailable(response.projectDetails.project!!.getProjectId())) {
                WriterCalendar.updateProjectEventInCalendar(PWProjectSummary(response.projectDetails.project!!, response.projectDetails.checklists!!))
            }
            initializeActionBar()
            // Also refreshes the project list in the background.
            WriterApplication.instance.serviceProject?.requestProjectList(true)
        } else {
            Log.d(TAG, "Empty Project Detail Response.")

            hideMainView(false, null)
        }

        // Releases the lock taken in requestProjectDetails on both the success and the empty path.
        resetOrientationAfterDelay()
    }

    @Subscribe fun onUnsuccessfulProjectDetailResponse(errorEvent: PWErrorEvent) {

        hideProgressDialog()

         val errorMessage = getString(R.string.dialogCustom_ErrorMessageDefaultText) + " " + errorEvent.errorMessage
         Log.d(TAG, errorMessage)

        // Type -18 replaces the content with the inline error. Type -20 shows a snackbar and
        // reports a failed add for the pending item. Any other type only logs and releases the
        // orientation.
        if (errorEvent.errorType == -18) {
            hideMainView(false, errorEvent)
        } else if (errorEvent.errorType == -20) {
            UiCommon.showSnackBarWithGenericError(requireActivity(), requireView().findViewById<ConstraintLayout>(R.id.fragmentProjectDetails_mainLinearLayout))

            // Reads the pending item that the 9981 branch attached to mCategoryItemToAdd.
            val storedProjectSummary = WriterApplication.instance.serviceProject?.getStoredProjectSummaryRelevantTo(mCategoryItemToAdd?.checklistCategoryItem!!)
            if (storedProjectSummary != null) {
                val errorDebugMessage = String.format(getString(R.string.analytics_debugMessageError), errorEvent.errorCode, errorEvent.errorMessage, errorEvent.errorDescription)
                sendChecklistAnalyticsEvent(storedProjectSummary.project!!, storedProjectSummary.checklists!!, mCategoryItemToAdd?.checklistCategoryItem!!, TAG, "add_checklist_item", "Projects: Project Details", "failure", errorDebugMessage)
            }
        }

        resetOrientationAfterDelay()
    }

    private fun addChecklistTask(addTaskRequest: PWAddChecklistCategoryItemRequest) {

        Log.d(TAG, "Requesting add checklist task.")

        // Offline, a dialog is shown and no request is sent.
        if (UiCommon.isNetworkConnected(requireActivity())) {
            // Locks orientation and shows a progress dialog; the add response or error handler
            // hides the dialog.
            fixOrientation()
            PWProjectService.addChecklistCategoryItem(addTaskRequest)
            showProgressDialog(getString(R.string.dialogCustomProgress_addChecklistTaskText))

        } else {
            UiCommon.showNetworkNotAvailableDialog(requireFragmentManager(), requireContext())
        }
    }

    @Subscribe fun onSuccessfulAddTaskResponse(response: PWChecklistResponse.AddChecklistCategoryItemResponse) {
        hideProgressDialog()

        val status: String
        // Success is judged only by the returned item having a uid.
        if (response.checklistCategoryItem.itemUid != null) {
            Log.d(TAG, "Successful Project Detail Response:")

            val snackbar = Snackbar.make(requireView().findViewById<ConstraintLayout>(R.id.fragmentProjectDetails_mainLinearLayout), getString(R.string.fragmentProjectDetails_checklistTaskAddedSuccessfullyText), Snackbar.LENGTH_SHORT)
            snackbar.show()

            // On success the details are fetched again and the host refreshes its list, so the new
            // task appears.
            requestProjectDetails()
            fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_REFRESH_PROJECT_LIST))

            status = "success"
        } else {
            Log.d(TAG, "Something went wrong")
            UiCommon.showSnackBarWithGenericError(requireActivity(), requireView().findViewById<ConstraintLayout>(R.id.fragmentProjectDetails_mainLinearLayout))

            status = "failure"
        }

        // The analytics event is sent on both outcomes, but only when the service finds a stored
        // summary for the item.
        val storedProjectSummary = WriterApplication.instance.serviceProject?.getStoredProjectSummaryRelevantTo(response.checklistCategoryItem)
        if (storedProjectSummary != null) {
            sendChecklistAnalyticsEvent(storedProjectSummary.project!!, storedProjectSummary.checklists!!, response.checklistCategoryItem, TAG, "add_checklist_item", "Projects: Project Details", status)
        }

        resetOrientationAfterDelay()
    }

    /**
     * Host callback after another screen finishes. Actions 9962, 9977 to 9979, 9980 and 9964 leave
     * shouldUpdateProjectList true, which clears the cache and fetches again. Actions 9961 and
     * 9981, and any other value, skip the reload.
     */
    fun updateProjectDetails(response: ActivityBase.ActivityBaseCallback) {

        Log.d(TAG, "Received[updateProjectDetails]:" + response.callbackAction)

        var shouldUpdateProjectList = true
        when(response.callbackAction) {
            9961 -> {
                Log.d(TAG, "FragmentProjectsDetails:ACTION_CREATE_PROJECT_SUCCESS")

                val snackBarMessage = getString(R.string.activityProjectEditBase_projectCreatedSuccessfullyText)
                CustomSnackBar.show(requireView().findViewById<ConstraintLayout>(R.id.fragmentProjectDetails_mainLinearLayout), snackBarMessage, Snackbar.LENGTH_SHORT)
                shouldUpdateProjectList = false
            }

            9962 -> {
                val snackBarMessage = getString(R.string.activityProjectEditBase_projectUpdatedSuccessfullyText)
                CustomSnackBar.show(requireView().findViewById<ConstraintLayout>(R.id.fragmentProjectDetails_mainLinearLayout), snackBarMessage, Snackbar.LENGTH_SHORT)
            }

            9977, 9978, 9979 -> {
            }

            9980 -> {
                val snackBarMessage = getString(R.string.fragmentProjectDetails_checklistUpdatedSuccessfullyText)
                CustomSnackBar.show(requireView().findViewById<ConstraintLayout>(R.id.fragmentProjectDetails_mainLinearLayout), snackBarMessage, Snackbar.LENGTH_SHORT)
            }

            // Forgets the pending add and the expanded category and sets the bar to 0, so the
            // reload's animation starts from 0.
            9964 -> {
                initializeActionBar()

                mCategoryItemToAdd = null
                mExpandedChecklistCategoryId = null
                requireView().findViewById<ProgressBar>(R.id.fragmentProjectDetails_progressBar).progress = 0
            }

            9981 -> {
                // Title and due date come back from the add-task screen; the due date is optional.
                val title = response.extraBundle?.getString(BUNDLE_EXTRAS_ADD_TASK_TITLE)
                val dueDate = response.extraBundle?.getSerializable(BUNDLE_EXTRAS_ADD_TASK_DUE_DATE) as Calendar?

                if (title != null && mCategoryItemToAdd != null) {
                    // The request is built from the application's module and user ids and the
                    // pending item's category, project and checklist ids. The !! calls require all
                    // of these.
                    val builder = PWAddChecklistCategoryItemRequest.Builder(WriterApplication.instance.pwModuleId.toString(), WriterApplication.instance.pwUserId.toString(), mCategoryItemToAdd!!.categoryId!!, mCategoryItemToAdd?.projectId!!, mCategoryItemToAdd?.checklistId!!)

                    if (dueDate != null) {
                        builder.addChecklistCategoryItem(mCategoryItemToAdd!!.itemOrder, title, dueDate)
                    } else {
                        builder.addChecklistCategoryItem(mCategoryItemToAdd!!.itemOrder, title)
                    }

                    addChecklistTask(builder.build())
                    // A local item carrying the title and category id is attached to the pending
                    // item, so the -20 error branch has an item to report.
                    val checklistCategoryItem = PWChecklistCategoryItem()
                    checklistCategoryItem.itemTitle = title
                    checklistCategoryItem.categoryId = mCategoryItemToAdd!!.categoryId

                    mCategoryItemToAdd!!.checklistCategoryItem = checklistCategoryItem
                }
                // No reload here; onSuccessfulAddTaskResponse fetches the details once the add
                // succeeds.
                shouldUpdateProjectList = false
            }

            else -> {
                shouldUpdateProjectList = false
            }
        }

        //region Reload Projects List
        if (shouldUpdateProjectList) {
            mProjectDetails = null
            requestProjectDetails()
        }
        //endregion
    }
}
