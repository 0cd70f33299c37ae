/*
 * Shows one list of project summaries (current, past or archived) in a RecyclerView, along with a
 * sort bar, empty-state panels and an inline error layout. A status reaches
 * onFragmentProjectStatusReceived either through the listener's reply or from the event bus, and
 * it dispatches on that status to reset, fill, filter or show an error. A sort choice goes from
 * the bottom-sheet dialog to updateSortIndicator and then to the adapter's sortList; the chosen
 * code is kept in the companion object's mSortBy, so every instance of this class shares it.
 * Checklist item updates raised by the adapter are counted, so the paired orientation calls run
 * only once all pending updates have finished.
 */
package com.melvivik.writer.base.view.fragment.project

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.adapter.project.AdapterProjectList
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.CustomExceptionHandlerLayout
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.view.dialog.project.BottomSheetDialogFilterProjects
import com.melvivik.writer.base.view.fragment.FragmentBase
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategoryItem
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.model.project.PWProjectStatus
import com.melvivik.writer.lib.projects.model.project.PWProjectSummary
import com.squareup.otto.Subscribe

/**
 * Acts as its own click listener for the sort bar and as the sort dialog's listener for both
 * selection and cancel.
 */
class FragmentProjects : FragmentBase(), View.OnClickListener,
    BottomSheetDialogFilterProjects.DialogFilterProjectsListener {

    // Current Screen Status

    protected var currentScreenStatus: Int = 0


    // Screen definition for RecyclerView Scroll
    private var isFilterAndSortBarContainerHidden: Boolean = false

    /**
     * Only the scroll listener reads this; while it is true, the same sort container visibility
     * change is applied a second time.
     */
    private var isFilterBarApplied: Boolean = false

    /**
     * Starts true, so nothing is hidden until the first scroll-state change; after that it is true
     * only while the user drags, so the bar reacts to scrolling in any other state, such as
     * settling.
     */
    private var isFilterBarLocked: Boolean = true

    /**
     * Holds the vertical delta from the most recent onScrolled call.
     */
    private var scrolledDistance: Int = 0


    // Interfaces

    interface FragmentProjectListener {
        fun onProjectFragmentStatusRequested()
        /**
         * Passing true asks for a fresh load; the retry button in the error layout passes true.
         */
        fun onProjectRequested(shouldRefresh: Boolean = false)
        /**
         * Called only when the summary has a non-null project; the row-tap path also skips
         * inactive projects.
         */
        fun onProjectSelected(projectsMode: FragmentProjectsMode, project: PWProject)
        fun onMoreButtonClicked(projectsMode: FragmentProjectsMode, project: PWProject)
    }

    /**
     * Holds summaries already narrowed to this fragment's mode by processProjects; the adapter
     * refill and checklist updates both read this list.
     */
    private var mProjectSummary : ArrayList<PWProjectSummary> = ArrayList()
    private var mFragmentProjectsMode: FragmentProjectsMode =
        FragmentProjectsMode.PROJECTS_CURRENT
    /**
     * Set when the sort dialog opens and cleared once a sort event is logged or the dialog is
     * canceled, so each opening logs at most one analytics event.
     */
    private var mIsUserOpenedSortOptions: Boolean = false
    /**
     * Counts checklist item updates that have started but not yet completed; it rises in
     * onUpdateCategoryItemRequested and falls in onUpdateCategoryItemComplete.
     */
    private var mNumberOfChecklistCompleteRequests: Int = 0

    /**
     * Copies the completion flag from the updated item onto every stored item with the same
     * itemUid and categoryId, across all summaries and categories. Null checklists or item lists
     * are skipped, and an empty summary list does nothing.
     */
    private fun updateChecklistItemToComplete(categoryItem: PWChecklistCategoryItem) {
        if (mProjectSummary.size > 0) {
            for (summary in mProjectSummary) {
                if(summary.checklists != null) {
                    for(category:PWChecklistCategory in summary.checklists!!){
                        if (category.categoryItems != null) {
                            for (item:PWChecklistCategoryItem in category.categoryItems!!){
                                if (item.itemUid == categoryItem.itemUid && item.categoryId == categoryItem.categoryId )
                                    item.itemIsComplete = categoryItem.itemIsComplete
                            }
                        }
                    }
                }
            }
        } 
    }

    /**
     * Asks the adapter to redraw the row for this summary; the summary can be null when the stored
     * lookup found no match.
     */
    private fun refreshAdaptor(projectSummary: PWProjectSummary?) {
        mProjectListAdapter.notifyItemChanged(projectSummary)
    }


    // Adapter Listeners

    private var mProjectListAdapter: AdapterProjectList = AdapterProjectList(ArrayList<PWProjectSummary>(), object : AdapterProjectList.AdapterProjectListener {
        // Ignores inactive projects; any other project becomes the application's default project
        // before the listener is told of the selection.
        override fun onItemClicked(projectSummary: PWProjectSummary) {
            Log.d(TAG, "[FragmentProjects:Clicked Project Name]: ${projectSummary.project?.getProjectName()}, Project ID: ${projectSummary.project?.getProjectId()}")
            if ((projectSummary.project != null) && (projectSummary.project?.getProjectStatus() ?: null) != PWProjectStatus.INACTIVE) {
                WriterApplication.instance.setDefaultProject(projectSummary.project!!)
                if ((mListener != null)) {
                    mListener?.onProjectSelected(mFragmentProjectsMode, projectSummary.project!!)
                }
            }
        }

        // Forwards the row's menu tap with the current mode, but only when both the listener and
        // the project exist.
        override fun onMoreButtonClicked(projectSummary: PWProjectSummary) {
            Log.d(TAG, "[FragmentProjects:Clicked More Option] ProjectId:[${projectSummary.project?.getProjectId()}] || ProjectName:[${projectSummary.project?.getProjectName()}]")

            if ((mListener != null) && (projectSummary.project != null)) {
                mListener?.onMoreButtonClicked(mFragmentProjectsMode, projectSummary.project!!)
            }
        }

        // Unlike a row tap, this path does not check the project status, so an inactive project
        // can still become the default and be selected here.
        override fun onGoToChecklistButtonClicked(projectSummary: PWProjectSummary) {
            Log.d(TAG, "[FragmentProjects:onGoToChecklistButtonClicked] ProjectId:[${projectSummary.project?.getProjectId()}] || ProjectName:[${projectSummary.project?.getProjectName()}]")

            if ((projectSummary.project != null)) {
                WriterApplication.instance.setDefaultProject(projectSummary.project!!)
                if ((mListener != null)) {
                    mListener?.onProjectSelected(mFragmentProjectsMode, projectSummary.project!!)
                }
            }
        }

        // Only logs; no state changes.
        override fun onCategoryItemClicked(categoryItem: PWChecklistCategoryItem) {
            Log.d(TAG, "[FragmentProjects:onCategoryItemClicked] CategoryId:[${categoryItem.categoryId}] || CategoryName:[${categoryItem.itemTitle}]")
        }

        // Each request raises the pending count and calls fixOrientation; the matching completion
        // call lowers the count again.
        override fun onUpdateCategoryItemRequested(categoryItem: PWChecklistCategoryItem){
            Log.d(TAG, "[FragmentProjects:onCategoryItemClicked] CategoryId:[${categoryItem.categoryId}] || CategoryName:[${categoryItem.itemTitle}]")
            mNumberOfChecklistCompleteRequests++
            fixOrientation()
        }

        // Runs after the adapter finishes an item update, whatever the response status.
        override fun onUpdateCategoryItemComplete(categoryItem: PWChecklistCategoryItem, responseStatus: String, debugMessage: String?){
            Log.d(TAG, "[FragmentProjects:onUpdateCategoryItemComplete] CategoryId:[${categoryItem.categoryId}] || CategoryName:[${categoryItem.itemTitle}]")

            // Looks up the stored summary the item belongs to; the result is null when the service
            // is not set or holds no match.
            val projectSummary = WriterApplication.instance.serviceProject?.getStoredProjectSummaryRelevantTo(categoryItem)
            (projectSummary?.project ?: null)?.let {
                // Analytics are sent only when a stored summary with a project was found, and the
                // summary's checklists are then asserted non-null.
                sendChecklistAnalyticsEvent(projectSummary?.project!!,
                    projectSummary?.checklists!!,
                    categoryItem,
                    TAG,
                    "checklist_item_status",
                    "Projects: Project Details",
                    responseStatus,
                    debugMessage)
            }
            // The local copies are updated even when no stored summary was found, so the list
            // still shows the new completion state.
            updateChecklistItemToComplete(categoryItem)
            refreshAdaptor(projectSummary)
            // Example: two quick taps raise the count to 2. The first completion lowers it to 1
            // and leaves the orientation alone; the second lowers it to 0 and calls
            // resetOrientationAfterDelay.
            mNumberOfChecklistCompleteRequests--
            if(mNumberOfChecklistCompleteRequests == 0) 
                resetOrientationAfterDelay()
        }

        // Plays the video through UiCommon with the host activity; requireActivity throws
        // IllegalStateException if the fragment is not attached.
        override fun onVideoItemClicked(categoryItemId: String?, resourceUrl: String?) {
            Log.d(TAG, "[FragmentProjects:onVideoItemClicked] CategoryId:[${categoryItemId}] || VideoURL:[${resourceUrl}]")
            UiCommon.playVideo(requireActivity(),resourceUrl,"",true)
        }
    }, mFragmentProjectsMode)


    // Screen Modes Enum

    enum class FragmentProjectsMode {
        // The mode is saved into the arguments by ordinal, so the order of these constants must
        // stay fixed for stored arguments to restore the same mode.
        PROJECTS_CURRENT, PROJECTS_PAST, PROJECTS_ARCHIVED
    }


    // Screen Status Enum

    enum class FragmentProjectsStatus {
        /**
         * The status is saved by ordinal in onSaveInstanceState, and each value selects one branch
         * of onFragmentProjectStatusReceived.
         */
        PROJECTS_STATUS_REQUEST_IN_PROGRESS, PROJECTS_STATUS_SUCCESS, PROJECTS_STATUS_FILTER_IN_PROGRESS, PROJECTS_STATUS_ERROR_NETWORK, PROJECTS_STATUS_ERROR_UNAUTHORIZED, PROJECTS_STATUS_ERROR_DEFAULT
    }


    // Data Classes

    data class FragmentProjectsInteractions(val fragmentProjectsStatus: FragmentProjectsStatus, val projectSummaries: ArrayList<PWProjectSummary> = ArrayList(), val filterTerm: String = "")


    // Constants

    companion object {
        /**
         * Used both as the log tag and as the screen name passed with analytics events.
         */
        val TAG = FragmentProjects::class.java.simpleName

        private const val KEY_PROJECTS_MODE = "key_projects_mode"

        /**
         * These keys belong to the saved instance state, while KEY_PROJECTS_MODE is stored in the
         * arguments bundle.
         */
        private const val KEY_PROJECTS_STATUS: String = "key_projects_status"
        private const val KEY_SORT_BY: String = "key_sort_by"
        private const val KEY_IS_USER_OPENED_SORT_OPTIONS: String = "key_is_user_opened_sort_options"


        // Sort By (691: due date ascending)

        private var mSortBy: Int = 691

        /**
         * Puts only the mode into the arguments; the listener is set directly on the new object. A
         * fragment created any other way therefore has no listener and renders its own stored
         * status in initializeView.
         */
        fun newInstance(
            fragmentProjectsMode: FragmentProjectsMode,
            listener: FragmentProjectListener
        ): FragmentProjects {
            val projects = FragmentProjects()
            val bundle = Bundle()
            bundle.putInt(KEY_PROJECTS_MODE, fragmentProjectsMode.ordinal)
            projects.arguments = bundle
            projects.setFragmentProjectListener(listener)
            return projects
        }
    }


    // Variable Definitions

    private var mRecyclerView: RecyclerView? = null
    /**
     * Starts as in-progress, is restored from saved state, and is replaced by each status
     * received.
     */
    private var mFragmentProjectsStatus: FragmentProjectsStatus =
        FragmentProjectsStatus.PROJECTS_STATUS_REQUEST_IN_PROGRESS
    /**
     * May be null, and every call through it is guarded.
     */
    private var mListener: FragmentProjectListener? = null

    private var mCustomExceptionHandlerLayout: CustomExceptionHandlerLayout? = null


    // Variable Setters

    private fun setFragmentProjectsMode(fragmentProjectsMode: FragmentProjectsMode) {
        mFragmentProjectsMode = fragmentProjectsMode
    }

    internal fun setFragmentProjectListener(listener: FragmentProjectListener) {
        mListener = listener
    }


    // OnClick Listener

    override fun onClick(view: View?) {
        // Compares the clicked view against the sort bar container; clicks on any other view are
        // ignored.
        if (view == requireView().findViewById<LinearLayout>(R.id.fragmentProject_projectFilterLinearLayout)) {
            Log.d(TAG, "Filter Project clicked.")
            BottomSheetDialogFilterProjects.showBottomSheetDialogFilterProjects(
                requireActivity().supportFragmentManager,
                mSortBy,
                this
            )
            // Set after the dialog is shown, so the next selection sends exactly one sort event.
            mIsUserOpenedSortOptions = true
        }
    }


    // Sort Options Listener

    override fun onFilterProjectModeSelected(sortBy: Int) {
        Log.d(TAG, "Selected sort by:" + sortBy)
        updateSortIndicator(sortBy)
        // The indicator is updated first, so mSortBy already holds the new code when the adapter
        // re-sorts.
        mProjectListAdapter.sortList(sortBy)
    }


    /**
     * Cancelling clears mIsUserOpenedSortOptions, so a later updateSortIndicator call does not
     * send a sort event.
     */
    override fun onFilterProjectCanceled() {
        Log.d(TAG, "User canceled Filter Projects.")
        mIsUserOpenedSortOptions = false
    }


    // Fragment Methods

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_projects, container, false)
    }

    /**
     * Order matters here. The adapter is attached, and the mode is read from the arguments, before
     * initializeView, because initializeView may render a status straight away.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mRecyclerView =
            requireView().findViewById<View>(R.id.fragmentProject_projectRecyclerView) as RecyclerView
        mRecyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL,false)
        mRecyclerView?.adapter = mProjectListAdapter

        // Initialize Service Project
        WriterApplication.instance.initializeProjectService()

        // Restore mode and saved state
        if (arguments != null) {
            // A missing key reads as 0, which is PROJECTS_CURRENT; an ordinal outside the enum's
            // range throws.
            mFragmentProjectsMode = FragmentProjectsMode.values()[arguments!!.getInt(KEY_PROJECTS_MODE)]
        }

        // Saved state exists only after recreation; a new fragment keeps the field defaults.
        if (savedInstanceState != null) {
            // A missing key reads as 0, which is the in-progress status.
            mFragmentProjectsStatus = FragmentProjectsStatus.values()[savedInstanceState.getInt(KEY_PROJECTS_STATUS)]
            // Falls back to 691, due date ascending, the same as mSortBy's initial value.
            mSortBy = savedInstanceState.getInt(KEY_SORT_BY, 691)
            mIsUserOpenedSortOptions = savedInstanceState.getBoolean(KEY_IS_USER_OPENED_SORT_OPTIONS, false)

            // Reattaches this fragment as the listener of a sort dialog that is still open after
            // recreation; fragmentManager must be non-null here.
            BottomSheetDialogFilterProjects.updateBottomSheetDialogFilterProjectsListener(fragmentManager!!, this)
        }

        mCustomExceptionHandlerLayout = requireView().findViewById<View>(R.id.fragmentProjects_customExceptionHandlerLayout) as CustomExceptionHandlerLayout
        mCustomExceptionHandlerLayout?.setCustomExceptionHandlerLayoutListener(object :
            CustomExceptionHandlerLayout.CustomExceptionHandlerLayoutListener {
            // Asks the listener for a refreshed load; without a listener the retry does nothing.
            override fun reTry() {
                Log.d(TAG, "FragmentProjects::retry called.")
                if (mListener != null)
                    mListener?.onProjectRequested(true)
            }
        })

        // Define scroll listener

        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                scrolledDistance = dy

                // Hiding or showing happens only when the bar is unlocked and currentScreenStatus
                // is not 4; none of the branches below change either value.
                if (!isFilterBarLocked && (currentScreenStatus != 4)) {
                    // Scrolling down hides the sort container once, and the flag prevents repeat
                    // lookups until the user scrolls back up.
                    if ((dy > 0) && !isFilterAndSortBarContainerHidden) {
                        requireView().findViewById<LinearLayout>(R.id.fragmentProject_sortContainerLinearLayout).visibility = View.GONE

                        if (isFilterBarApplied) {
                            requireView().findViewById<LinearLayout>(R.id.fragmentProject_sortContainerLinearLayout).visibility = View.GONE
                        }

                        isFilterAndSortBarContainerHidden = true
                    } else if ((dy < 0) && isFilterAndSortBarContainerHidden) {
                        // Scrolling up shows the container again only if a downward scroll hid it.
                        requireView().findViewById<LinearLayout>(R.id.fragmentProject_sortContainerLinearLayout).visibility = View.VISIBLE

                        if (isFilterBarApplied) {
                            requireView().findViewById<LinearLayout>(R.id.fragmentProject_sortContainerLinearLayout).visibility = View.VISIBLE
                        }

                        isFilterAndSortBarContainerHidden = false
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Locks while the finger drags; the idle and settling states unlock it.
                isFilterBarLocked = (newState == RecyclerView.SCROLL_STATE_DRAGGING)
            }
        })


        // Runs last, so the views and listeners are ready before any status is rendered.
        initializeView()
    }

    /**
     * Saves the values that onViewCreated restores; the mode is not saved here because it comes
     * from the arguments.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_PROJECTS_STATUS, mFragmentProjectsStatus.ordinal)
        outState.putInt(KEY_SORT_BY, mSortBy)
        outState.putBoolean(KEY_IS_USER_OPENED_SORT_OPTIONS, mIsUserOpenedSortOptions)
        super.onSaveInstanceState(outState)
    }

    /**
     * Registration lasts from attach until detach, so bus events for
     * onFragmentProjectStatusReceived can arrive while no view exists; the view helpers it calls
     * catch and log those failures.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        BusManager.register(this)
    }

    /**
     * Unregisters before the base detach, so the bus stops calling this fragment once it leaves
     * its host.
     */
    override fun onDetach() {
        BusManager.unregister(this)
        super.onDetach()
    }


    // Projects Helper Methods

    private fun updateSortIndicator(sortBy: Int) {
        // Codes 691 to 696 come in ascending and descending pairs for due date, project name and
        // date created, matching getAnalyticsValueForSortBy. Ascending codes show the up arrow and
        // descending codes the down arrow.
        val contentDescription: String
        when (sortBy) {
            691 -> {
                requireView().findViewById<ImageView>(R.id.fragmentProject_projectFilterImageView).setImageDrawable(
                    ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.icon_up_arrow_selected
                    )
                )
                requireView().findViewById<TextView>(R.id.fragmentProject_projectFilterTextView).text =
                    getText(R.string.fragmentProject_filterDueDateText)
                contentDescription =
                        getString(R.string.contentDescription_projectListSortByDueDateAscending) + " " +
                        getString(R.string.contentDescription_projectListOpenSortByOptions)
            }
            692 -> {
                requireView().findViewById<ImageView>(R.id.fragmentProject_projectFilterImageView).setImageDrawable(
                    ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.icon_down_arrow_selected
                    )
                )
                requireView().findViewById<TextView>(R.id.fragmentProject_projectFilterTextView).text =
                    getText(R.string.fragmentProject_filterDueDateText)
                contentDescription =
                        getString(R.string.contentDescription_projectListSortByDueDateDescending) + " " +
                        getString(R.string.contentDescription_projectListOpenSortByOptions)
            }
            693 -> {
                requireView().findViewById<ImageView>(R.id.fragmentProject_projectFilterImageView).setImageDrawable(
                    ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.icon_up_arrow_selected
                    )
                )
                requireView().findViewById<TextView>(R.id.fragmentProject_projectFilterTextView).text =
                    getText(R.string.fragmentProject_filterProjectNameText)
                contentDescription =
                        getString(R.string.contentDescription_projectListSortByProjectNameAscending) + " " +
                        getString(R.string.contentDescription_projectListOpenSortByOptions)
            }
            694 -> {
                requireView().findViewById<ImageView>(R.id.fragmentProject_projectFilterImageView).setImageDrawable(
                    ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.icon_down_arrow_selected
                    )
                )
                requireView().findViewById<TextView>(R.id.fragmentProject_projectFilterTextView).text =
                    getText(R.string.fragmentProject_filterProjectNameText)
                contentDescription =
                        getString(R.string.contentDescription_projectListSortByProjectNameDescending) + " " +
                        getString(R.string.contentDescription_projectListOpenSortByOptions)
            }
            695 -> {
                requireView().findViewById<ImageView>(R.id.fragmentProject_projectFilterImageView).setImageDrawable(
                    ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.icon_up_arrow_selected
                    )
                )
                requireView().findViewById<TextView>(R.id.fragmentProject_projectFilterTextView).text =
                    getText(R.string.fragmentProject_filterDateCreatedText)
                contentDescription =
                        getString(R.string.contentDescription_projectListSortByDateCreatedAscending) + " " +
                        getString(R.string.contentDescription_projectListOpenSortByOptions)
            }
            696 -> {
                requireView().findViewById<ImageView>(R.id.fragmentProject_projectFilterImageView).setImageDrawable(
                    ContextCompat.getDrawable(
                        requireActivity(),
                        R.drawable.icon_down_arrow_selected
                    )
                )
                requireView().findViewById<TextView>(R.id.fragmentProject_projectFilterTextView).text =
                    getText(R.string.fragmentProject_filterDateCreatedText)
                contentDescription =
                        getString(R.string.contentDescription_projectListSortByDateCreatedDescending) + " " +
                        getString(R.string.contentDescription_projectListOpenSortByOptions)
            }
            else -> {
                // For an unknown code the icon and label stay as they were and only the
                // description is cleared; the code is still stored below.
                contentDescription = ""
            }
        }

        // The description combines the current sort with a hint about opening the sort options,
        // for screen readers.
        requireView().findViewById<LinearLayout>(R.id.fragmentProject_projectFilterLinearLayout).contentDescription = contentDescription

        // mSortBy is in the companion object, so this choice carries over to every other instance
        // of the fragment.
        mSortBy = sortBy

        // The flag is cleared before logging, so repeated calls, such as the one from
        // showSortContainer, send no further events.
        if (mIsUserOpenedSortOptions) {
            mIsUserOpenedSortOptions = false

            val sortBy: String = getAnalyticsValueForSortBy(mSortBy)

            EventLogger
                .getInstance(requireActivity())
                .pushProjectSortEvent(requireActivity(), TAG, "project_sort_options", "Projects: Project List", "success", sortBy)
        }
    }


    // View Helper Methods

    private fun updateListAdapter(projectSummaries: ArrayList<PWProjectSummary>) {
        // Passes the real mode. The adapter was built with the mode field's initial value, because
        // its initializer runs before the arguments are read.
        mProjectListAdapter?.updateProjectSummaries(projectSummaries, mFragmentProjectsMode)

        // Showing the sort container also refreshes the indicator from mSortBy.
        showSortContainer()

        // Re-sorts the new list with the stored code, so fresh data keeps the user's chosen order.
        mProjectListAdapter.sortList(mSortBy)
    }

    /**
     * Picks one of three panels: the list, the empty-filter panel or the empty-projects panel.
     * isFilteredResultsAvailable matters only when a response is available. Any exception,
     * including IllegalStateException from requireView when no view exists, is logged and leaves
     * the panels as far as they got.
     */
    private fun toggleViews(isResponseAvailable: Boolean, isFilteredResultsAvailable: Boolean = true) {
        try {
            if (isResponseAvailable) {
                if (isFilteredResultsAvailable) {
                    requireView().findViewById<LinearLayout>(R.id.fragmentProjects_projectsLinearLayout).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.fragmentProjects_emptyProjectLinearLayout).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.fragmentProjects_emptyFilteredProjectsLinearLayout).visibility = View.GONE

                    showSortContainer()
                } else {
                    requireView().findViewById<LinearLayout>(R.id.fragmentProjects_emptyFilteredProjectsLinearLayout).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.fragmentProjects_projectsLinearLayout).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.fragmentProjects_emptyProjectLinearLayout).visibility = View.GONE
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.fragmentProjects_projectsLinearLayout).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.fragmentProjects_emptyFilteredProjectsLinearLayout).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.fragmentProjects_emptyProjectLinearLayout).visibility = View.VISIBLE

                // The empty panel shows an image for current projects, and a mode-specific text
                // for past and archived ones.
                when (mFragmentProjectsMode) {
                    FragmentProjectsMode.PROJECTS_CURRENT -> {
                        requireView().findViewById<ImageView>(R.id.fragmentProjects_emptyProjectImageView).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.fragmentProjects_emptyProjectTextView).visibility = View.GONE
                    }
                    FragmentProjectsMode.PROJECTS_PAST -> {
                        requireView().findViewById<ImageView>(R.id.fragmentProjects_emptyProjectImageView).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.fragmentProjects_emptyProjectTextView).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.fragmentProjects_emptyProjectTextView).text = getString(R.string.fragmentProject_emptyProjectsPastText)
                    }
                    FragmentProjectsMode.PROJECTS_ARCHIVED -> {
                        requireView().findViewById<ImageView>(R.id.fragmentProjects_emptyProjectImageView).visibility = View.GONE
                        requireView().findViewById<TextView>(R.id.fragmentProjects_emptyProjectTextView).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.fragmentProjects_emptyProjectTextView).text = getString(R.string.fragmentProject_emptyProjectsArchiveText)
                    }
                }
            }
        } catch (exception: Exception) {
            Log.d(TAG, "Exception Occurred: " + exception.message)
        }
    }

    /**
     * Used for the error states; it leaves the empty-filter panel and the sort container
     * untouched.
     */
    private fun hideViews() {
        try {
            requireView().findViewById<LinearLayout>(R.id.fragmentProjects_projectsLinearLayout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.fragmentProjects_emptyProjectLinearLayout).visibility = View.GONE
        } catch (exception: Exception) {
            Log.d(TAG, "Exception Occurred: " + exception.message)
        }
    }

    private fun hideSortContainer() {
        try {
            // INVISIBLE keeps the bar's space in the layout, and removing the click listener stops
            // the sort dialog from opening while data loads.
            requireView().findViewById<LinearLayout>(R.id.fragmentProject_sortContainerLinearLayout).visibility = View.INVISIBLE
            requireView().findViewById<LinearLayout>(R.id.fragmentProject_projectFilterLinearLayout).setOnClickListener(null)
        } catch (exception: Exception) {
            Log.d(TAG, "Exception Occurred: " + exception.message)
        }
    }

    private fun showSortContainer() {
        try {
            requireView().findViewById<LinearLayout>(R.id.fragmentProject_sortContainerLinearLayout).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.fragmentProject_projectFilterLinearLayout).setOnClickListener(this)
            // Restores the icon, label and description for the stored code.
            updateSortIndicator(mSortBy)
        } catch (exception: Exception) {
            Log.d(TAG, "Exception Occurred: " + exception.message)
        }
    }

    /**
     * With a listener, the fragment asks it to deliver the current status; without one, it replays
     * its own stored status and summaries directly.
     */
    private fun initializeView() {
        if (mListener != null) {
            mListener?.onProjectFragmentStatusRequested()
        } else {
            onFragmentProjectStatusReceived(FragmentProjectsInteractions(mFragmentProjectsStatus, mProjectSummary))
        }
    }



    /**
     * Called by the bus for each posted FragmentProjectsInteractions and directly by
     * initializeView; the stored status is replaced before the dispatch.
     */
    @Subscribe
    fun onFragmentProjectStatusReceived(fragmentProjectsInteractions: FragmentProjectsInteractions) {
        Log.d(TAG, "FragmentProjectsStatus:" + fragmentProjectsInteractions.fragmentProjectsStatus + " || ProjectListSize: " + fragmentProjectsInteractions.projectSummaries.size)

        mFragmentProjectsStatus = fragmentProjectsInteractions.fragmentProjectsStatus

        when (mFragmentProjectsStatus) {
            FragmentProjectsStatus.PROJECTS_STATUS_REQUEST_IN_PROGRESS -> {
                // Clears the adapter's rows, hides the sort bar and hides any error shown earlier.
                mProjectListAdapter.resetProjectList()

                hideSortContainer()

                if (mCustomExceptionHandlerLayout != null) {
                    mCustomExceptionHandlerLayout?.hideContainer()
                }
            }
            FragmentProjectsStatus.PROJECTS_STATUS_SUCCESS -> {
                // Keeps only the summaries that fit this fragment's mode before choosing which
                // panel to show.
                mProjectSummary = processProjects(fragmentProjectsInteractions.projectSummaries)

                if (mProjectSummary.size > 0) {
                    toggleViews(true)
                    updateListAdapter(mProjectSummary)
                } else {
                    // The adapter still receives the empty list, so no rows from earlier data
                    // remain.
                    toggleViews(false)
                    mProjectListAdapter.updateProjectSummaries(mProjectSummary, mFragmentProjectsMode)
                }
            }
            FragmentProjectsStatus.PROJECTS_STATUS_FILTER_IN_PROGRESS -> {
                // Filters inside the adapter using the current sort code, and the returned size
                // decides the panel. Example: with 5 stored summaries and a term that matches
                // none, the size is 0, so toggleViews(true, false) shows the empty-filter panel.
                // With 0 stored summaries, the empty-projects panel shows whatever the term.
                val resultListSize: Int = mProjectListAdapter.filterList(fragmentProjectsInteractions.filterTerm, mSortBy)

                toggleViews(!mProjectSummary.isEmpty(), (resultListSize != 0))
            }

            FragmentProjectsStatus.PROJECTS_STATUS_ERROR_NETWORK -> {
                // Each error state hides the list and empty panels and asks the error layout for
                // its matching message; the layout's retry then calls onProjectRequested(true).
                hideViews()

                if (mCustomExceptionHandlerLayout != null)
                    mCustomExceptionHandlerLayout?.showErrorInlineNetworkUnavailable()
            }
            FragmentProjectsStatus.PROJECTS_STATUS_ERROR_UNAUTHORIZED -> {
                hideViews()

                if (mCustomExceptionHandlerLayout != null)
                    mCustomExceptionHandlerLayout?.showErrorInlineWithUnauthorizedErrorMessage()
            }
            FragmentProjectsStatus.PROJECTS_STATUS_ERROR_DEFAULT -> {
                hideViews()

                if (mCustomExceptionHandlerLayout != null)
                    mCustomExceptionHandlerLayout?.showErrorInlineWithDefaultErrorMessage()
            }
        }
    }


    // Business Logic Service Helper Methods

    private fun processProjects(projectSummaries: ArrayList<PWProjectSummary>): ArrayList<PWProjectSummary> {
        // Delegates the narrowing to BlCommon by mode; the when covers all three modes.
        return when (mFragmentProjectsMode) {
            FragmentProjectsMode.PROJECTS_CURRENT -> BlCommon.getProjectSummariesCurrent(
                projectSummaries
            )
            FragmentProjectsMode.PROJECTS_PAST -> BlCommon.getProjectSummariesPast(projectSummaries)
            FragmentProjectsMode.PROJECTS_ARCHIVED -> BlCommon.getProjectSummariesArchived(
                projectSummaries
            )
        }
    }


    // Analytics

    private fun getAnalyticsValueForSortBy(sortBy: Int): String {
        // Turns a sort code into the label sent with the sort event; any unknown code is reported
        // as due date ascending, the same as 691.
        return  when (sortBy) {
            691 -> "due date asc"
            692 -> "due date desc"
            693 -> "project name asc"
            694 -> "project name desc"
            695 -> "date created asc"
            696 -> "date created desc"
            else -> "due date asc"
        }
    }

}
