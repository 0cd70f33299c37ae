/*
 * Runs the projects screen: a three-tab pager of FragmentProjects pages for current, past and
 * archived projects, with a search bar in a custom action bar, pull-to-refresh, an add-project
 * entry point and per-project delete, archive and unarchive options. Work goes to the
 * application's project service, and its results come back as local status broadcasts that the
 * service receiver routes into onServiceStatusReceived. That method updates the cached summaries
 * and fragmentProjectsStatus. Every status change is posted on the event bus as
 * FragmentProjectsInteractions, and pages send filtered counts back as GetTabCount posts that
 * retitle the tabs. Each request path also registers the receiver, and onPause unregisters it, so
 * statuses sent while paused are not seen here.
 */
package com.melvivik.writer.base.view.fragment.project

import android.content.BroadcastReceiver
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.melvivik.libs.tooltips.NexusTooltip
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.model.service.ServiceConst
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.tool.receivers.ServiceBroadCastReceiver
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar.CustomActionBarListener
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar.MenuItem
import com.melvivik.writer.base.util.ui.guide.CustomSearchLayout.CustomWGSearchLayoutListener
import com.melvivik.writer.base.util.ui.project.CustomTabTitleLayout
import com.melvivik.writer.base.view.activity.ActivityBase.ActivityBaseCallback
import com.melvivik.writer.base.view.dialog.BottomSheetDialogBase
import com.melvivik.writer.base.view.dialog.project.BottomSheetDialogProjectOptions
import com.melvivik.writer.base.view.fragment.FragmentBase
import com.melvivik.writer.base.view.fragment.FragmentBase.FragmentBaseInteractions
import com.melvivik.writer.base.view.fragment.project.FragmentProjects.FragmentProjectListener
import com.melvivik.writer.base.view.fragment.project.FragmentProjects.FragmentProjectsInteractions
import com.melvivik.writer.base.view.fragment.project.FragmentProjects.FragmentProjectsMode
import com.melvivik.writer.base.view.fragment.project.FragmentProjects.FragmentProjectsStatus
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.model.project.PWProjectSummary
import com.squareup.otto.Subscribe
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class FragmentProjectsBase : FragmentBase(), SwipeRefreshLayout.OnRefreshListener,
    ServiceBroadCastReceiver.ServiceBroadCastReceiverListener,
    BottomSheetDialogBase.BottomSheetDialogBaseListener {

    /**
     * TAG doubles as the screen name in the analytics event and as the source tag passed to the
     * service's delete, archive and unarchive calls.
     */
    companion object {
        val TAG = FragmentProjectsBase::class.java.simpleName
        /**
         * The same pattern formats the stored first-launch date and parses it again in
         * getDatesSinceAppLaunched. Changing it can leave dates that were already stored
         * unparseable.
         */
        private const val SIMPLE_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.sssZ"
        /**
         * Both day thresholds are checked with a strict greater-than against whole days. With 12,
         * the second tooltip can first appear once 13 full days have passed.
         */
        private const val DAYS_FOR_SECOND_TIME_SHOWING = 12
        private const val DAYS_FOR_THIRD_TIME_SHOWING = 26
        /**
         * The tooltip's first showing is tied to exactly this login count, and only while the
         * feedback show count is still 0.
         */
        private const val LOGIN_COUNT_FOR_TWO = 2

        //Saves & Restore States
        private const val KEY_SELECTED_PROJECT = "key_selected_projects_response"
        /**
         * Holds the ordinal of fragmentProjectsStatus. Restore indexes values() with it, so the
         * enum's declaration order must stay stable between save and restore.
         */
        private const val KEY_PROJECTS_STATUS = "key_projects_base_status"

        /**
         * Takes no arguments, because all state is built in the lifecycle methods or restored from
         * the saved bundle.
         */
        fun newInstance(): FragmentProjectsBase {
            return FragmentProjectsBase()
        }
    }

    //attributes
    private var selectedProject: PWProject? = null
    /**
     * Lets registerServiceBroadcast register the receiver once, even though onResume, every
     * request and every project action all call it. unregisterServiceBroadcast clears the flag.
     */
    private var mIsBroadCastReceiverRegistered = false
    /**
     * Built lazily with this fragment as its listener. releaseProjectService drops it in
     * onDestroy.
     */
    private var mServiceBroadCastReceiver: ServiceBroadCastReceiver? = null
    /**
     * Set when a delete is requested and cleared by the delete success status or an error status. While it is
     * set, status 2143 reruns the delete.
     */
    private var mIsDeleteProjectRequested = false
    /**
     * This is the last status that was broadcast to the pages. It is saved across recreation and
     * re-sent whenever a page asks through onProjectFragmentStatusRequested.
     */
    private var fragmentProjectsStatus = FragmentProjectsStatus.PROJECTS_STATUS_REQUEST_IN_PROGRESS
    /**
     * An empty list means nothing is loaded yet: onResume requests only when the size is 0.
     * requestProjectSummary empties the list on every call, and only status 2157 with stored items
     * fills it again.
     */
    private var projectSummaries: ArrayList<PWProjectSummary> = ArrayList()

    //UI Attributes
    private var swipeRefreshLayout: SwipeRefreshLayout? = null
    private var viewPager: ViewPager? = null
    private var tabLayout: TabLayout? = null
    private var projectsPagerAdapter: ProjectsPagerAdapter? = null
    /**
     * While true, updateTabTitle leaves the tab titles alone, so the filtered counts written by
     * updateSearchResultsCount stay visible. Search input sets it; clearing the search or going
     * back from search resets it.
     */
    private var isFilterApplied: Boolean? = false

    //listeners
    private var fragmentProjectListener: FragmentProjectListener = object : FragmentProjectListener {
        // Each page calls back into this one shared object, which the adapter hands out in both
        // getItem and instantiateItem. Only current and past projects open details; an archived
        // project falls to else and nothing happens.
        override fun onProjectSelected(projectsMode: FragmentProjectsMode, project: PWProject) {
            Log.d(TAG, "FragmentProjectsMode: $projectsMode || Project: ${project.getProjectId()}")
            when (projectsMode) {
                FragmentProjectsMode.PROJECTS_CURRENT,
                FragmentProjectsMode.PROJECTS_PAST -> {
                    if (fragmentBaseInteractionListener != null) {
                        fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_OPEN_PROJECT_DETAILS))
                    }
                }
                else -> {
                    Log.d(TAG, "Do nothing...")
                }
            }
        }

        // A page that is created after a status was posted can pull the latest status and list
        // here. The answer goes out on the bus rather than as a return value.
        override fun onProjectFragmentStatusRequested() {
            BusManager.post(FragmentProjectsInteractions(fragmentProjectsStatus, projectSummaries))
        }

        // Pages can start a load themselves. Passing true asks the service to refresh instead of
        // returning what it already has.
        override fun onProjectRequested(shouldRefresh: Boolean) {
            requestProjectSummary(shouldRefresh)
        }

        // Stores the tapped project before the sheet opens, because onOptionSelected and the later
        // delete, archive and unarchive paths all act on selectedProject, not on a parameter.
        override fun onMoreButtonClicked(projectsMode: FragmentProjectsMode, project: PWProject) {
            selectedProject = project
            BottomSheetDialogProjectOptions.show(requireFragmentManager(), projectsMode, this@FragmentProjectsBase)
        }

    }

    /**
     * Every search event sets the status to FILTER_IN_PROGRESS and posts it, with the term when
     * there is one. Filtering itself is left to whatever receives the bus post.
     */
    private var customWGSearchLayoutListener: CustomWGSearchLayoutListener = object : CustomWGSearchLayoutListener {
        override fun onSearchLayoutClicked() {
            Log.d(TAG, "[FragmentProjectsBase:CustomSearchLayout.CustomWGSearchLayoutListener]onSearchLayoutClicked()")
        }

        override fun onSearchTextCleared() {
            Log.d(TAG, "[FragmentProjectsBase:CustomSearchLayout.CustomWGSearchLayoutListener]onSearchTextCleared()")

            // Reset before posting, so the next updateTabTitle call shows the unfiltered counts
            // again.
            isFilterApplied = false

            fragmentProjectsStatus = FragmentProjectsStatus.PROJECTS_STATUS_FILTER_IN_PROGRESS
            BusManager.post(FragmentProjectsInteractions(fragmentProjectsStatus))        //On Search cleared
        }

        override fun onSearchTextChanged(searchTerm: String, textLength: Int) {
            Log.d(TAG, "[FragmentProjectsBase:CustomSearchLayout.CustomWGSearchLayoutListener]onSearchTextChanged: SearchTerm:: " + searchTerm)

            // Set before posting, so that from now on updateTabTitle does not overwrite the
            // per-tab counts the pages report for this term.
            isFilterApplied = true

            //Updating Search bar content description
            requireView().findViewById<CustomActionBar>(R.id.fragmentProjectsBase_customActionBar).updateSearchBarContentDescription(searchTerm)

            //Request TalkBack to announce the user Entered Search Text
            if (BlCommon.isAccessibilityEnabled(requireContext())) {
                // String.format throws on a format string that does not fit its arguments. The
                // catch keeps such a failure, or any context failure, to a log line, and the
                // filter post below still happens.
                try {
                    val contentDescriptionSearchContainerEnteredText = requireContext().getString(R.string.fragmentProject_contentDescriptionSearchContainerEnteredText)
                    val announceSearchBarText = String.format(contentDescriptionSearchContainerEnteredText, searchTerm)
                    BlCommon.announceForAccessibility(requireContext(), announceSearchBarText)
                } catch (e: Exception) {
                    Log.d(TAG, "[Announcing Search bar text]Exception Occurred: " + e.message)
                    e.printStackTrace()
                }
            }

            fragmentProjectsStatus = FragmentProjectsStatus.PROJECTS_STATUS_FILTER_IN_PROGRESS
            // The term goes in the named filterTerm argument. The plain post from
            // onSearchTextCleared has no term, which is how the pages can tell that a filter was
            // removed.
            BusManager.post(FragmentProjectsInteractions(fragmentProjectsStatus, filterTerm = searchTerm))
        }

        // Works like onSearchTextChanged, but runs when the keyboard's search action is pressed
        // and does not update the search bar's content description.
        override fun onSearchRequested(searchTerm: String) {
            Log.d(TAG, "[FragmentProjectsBase:CustomSearchLayout.CustomWGSearchLayoutListener]onSearchRequested: SearchTerm:: " + searchTerm)
            //keyboard search is pressed

            isFilterApplied = true

            if (BlCommon.isAccessibilityEnabled(requireContext())) {
                try {
                    //Request TalkBack to announce the user Entered Search Text
                    val contentDescriptionSearchContainerEnteredText = requireContext().getString(R.string.fragmentProject_contentDescriptionSearchContainerEnteredText)
                    val announceSearchBarText = String.format(contentDescriptionSearchContainerEnteredText, searchTerm)
                    BlCommon.announceForAccessibility(requireContext(), announceSearchBarText)
                } catch (e: Exception) {
                    Log.d(TAG, "[Announcing Search bar text]Exception Occurred: " + e.message)
                    e.printStackTrace()
                }
            }

            fragmentProjectsStatus = FragmentProjectsStatus.PROJECTS_STATUS_FILTER_IN_PROGRESS
            BusManager.post(FragmentProjectsInteractions(fragmentProjectsStatus, filterTerm = searchTerm))
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_projects_base, container, false)
    }

    /**
     * The order matters: views are found first, then the project service is initialized, then
     * saved state is restored, and last initializeActionBar runs, which reads projectSummaries and
     * builds the tabs.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipeRefreshLayout = requireView().findViewById(R.id.fragmentProjectsBase_swipeToRefreshLayout)
        swipeRefreshLayout?.setOnRefreshListener(this)
        viewPager = requireView().findViewById(R.id.fragmentProjectsBase_viewPager)
        // Cleared so that initializeProjectTabs takes the tab layout from the newly inflated
        // action bar, not from an earlier view.
        tabLayout = null

        //Create ProjectInfoService
        WriterApplication.getInstance().initializeProjectService()

        if (savedInstanceState != null) {
            selectedProject = savedInstanceState.getParcelable(KEY_SELECTED_PROJECT)
            // Restores by ordinal, as saved in onSaveInstanceState. A bottom sheet that survived
            // recreation is then pointed at this new instance as its listener.
            fragmentProjectsStatus = FragmentProjectsStatus.values()[savedInstanceState.getInt(KEY_PROJECTS_STATUS)]

            //Update Listeners
            BottomSheetDialogProjectOptions.updateBottomSheetDialogProjectOptionsListener(requireFragmentManager(), this)
        }

        initializeActionBar()
        initializeAddProjectsButton()
    }

    /**
     * Re-registers the receiver, then either starts a load or re-sends the cached list as SUCCESS.
     * Since requestProjectSummary empties the list, the cached branch only runs after status 2157
     * has delivered a non-empty store.
     */
    override fun onResume() {
        super.onResume()

        Log.d(TAG, "FragmentProjectsBase:onStart()")

        registerServiceBroadcast()
        if (projectSummaries.size == 0) {
            Log.d(TAG, "FragmentProjectsBase::onStart requesting project list.")
            fragmentProjectsStatus = FragmentProjectsStatus.PROJECTS_STATUS_REQUEST_IN_PROGRESS
            BusManager.post(FragmentProjectsInteractions(fragmentProjectsStatus))

            requestProjectSummary()
        }else{
            fragmentProjectsStatus = FragmentProjectsStatus.PROJECTS_STATUS_SUCCESS
            BusManager.post(FragmentProjectsInteractions(fragmentProjectsStatus, projectSummaries))
        }

        //Send analytics hit
        val eventLogger = EventLogger.getInstance(requireContext())
        eventLogger.pushScreenViewEvent(requireActivity(), TAG, "Projects: Project List")
    }

    /**
     * Unregisters before super.onPause. A load left in flight while paused is picked up again by
     * the empty-list check in onResume.
     */
    override fun onPause() {
        Log.d(TAG, "[FragmentProjectsBase:onPause]")
        unregisterServiceBroadcast()
        super.onPause()
    }

    /**
     * Drops the receiver object as well, so a new instance builds its own in
     * registerServiceBroadcast.
     */
    override fun onDestroy() {
        Log.d(TAG, "[FragmentProjectsBase:onDestroy]")
        releaseProjectService()
        super.onDestroy()
    }

    /**
     * Pull-to-refresh always forces a refresh. The spinner stops on status 2157, on any error
     * status, or in the offline branch of requestProjectSummary.
     */
    override fun onRefresh() {
        Log.d(TAG, "FragmentProjectsBase::OnRefresh called.")
        requestProjectSummary(true)
    }

    /**
     * Left opens project creation, Right opens the search bar with customWGSearchLayoutListener,
     * searchBack closes it and posts FILTER_IN_PROGRESS with no term, and More opens the options
     * anchored on the more icon. After that, the method builds the tabs, sets the search button
     * and runs the tooltip schedule.
     */
    private fun initializeActionBar() {
        requireView().findViewById<CustomActionBar>(R.id.fragmentProjectsBase_customActionBar).setCustomActionBarListener(object : CustomActionBarListener {
            override fun onActionbarClicked(menuItem: MenuItem, bundle: Bundle?) {
                when (menuItem) {
                    MenuItem.Left -> {
                        if (fragmentBaseInteractionListener != null) {
                            fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_OPEN_PROJECT_CREATE))
                        }
                    }
                    MenuItem.Right -> {
                        requireView().findViewById<CustomActionBar>(R.id.fragmentProjectsBase_customActionBar).toggleSearchBar(true, "", null, customWGSearchLayoutListener)
                    }
                    MenuItem.searchBack -> {
                        isFilterApplied = false
                        requireView().findViewById<CustomActionBar>(R.id.fragmentProjectsBase_customActionBar).toggleSearchBar(false)

                        fragmentProjectsStatus = FragmentProjectsStatus.PROJECTS_STATUS_FILTER_IN_PROGRESS
                        BusManager.post(FragmentProjectsInteractions(fragmentProjectsStatus))
                    }
                    MenuItem.More -> {
                        openMoreOptions(requireView().findViewById<CustomActionBar>(R.id.fragmentProjectsBase_customActionBar).getRightMenuMoreItem())
                    }
                    else -> {
                        Log.d(TAG, "Clicked item: $menuItem")
                    }
                }
            }
        })

        requireView().findViewById<CustomActionBar>(R.id.fragmentProjectsBase_customActionBar).setHintText(getString(R.string.fragmentProject_searchProjectsHintText))

        //Focus on Title Text
        requireView().findViewById<CustomActionBar>(R.id.fragmentProjectsBase_customActionBar).focusTitleView()

        // Tabs are built here, not in onViewCreated, so they exist before the filter button and
        // the tooltip code reach for the action bar.
        initializeProjectTabs()

        /*Show Filter Button only if Existing Project summary list is not empty*/
        initializeFilterProjectsButton(projectSummaries.size > 0)

        // for first time launch
        if (BlCommon.getFirstLaunchDate(requireContext()) == getCurrentDate()) {
            BlCommon.setFirstLaunchDate(requireContext(), getCurrentDate())
        }

        // first display of tool tip on the second login
        if (BlCommon.getLoginCount(requireContext()) == LOGIN_COUNT_FOR_TWO) {
            // Stage one of the feedback tooltip. The early return means one call shows at most one
            // stage.
            if (BlCommon.getFeedbackShowCount(requireContext()) == 0) {
                showTooltip()
                return
            }
        }

        // second display of tool tip after 12 days
        if (getDatesSinceAppLaunched() > DAYS_FOR_SECOND_TIME_SHOWING) {
            // Stage two needs one earlier dismissal, which leaves the show count at 1, and more
            // than 12 whole days since first launch.
            if (BlCommon.getFeedbackShowCount(requireContext()) == 1) {
                showTooltip()
                return
            }
        }

        // third display of tool tip after 26 days
        if (getDatesSinceAppLaunched() > DAYS_FOR_THIRD_TIME_SHOWING) {
            // Stage three needs two earlier dismissals and more than 26 whole days. Higher show
            // counts match no branch, so the tooltip stops appearing.
            if (BlCommon.getFeedbackShowCount(requireContext()) == 2) {
                showTooltip()
            }
        }
    }

    /**
     * Gated by BlCommon.shouldShowTooltip for id 9911. With accessibility on, no visual tooltip is
     * shown: focus moves to the more icon at 6000 ms and the text is announced at 7500 ms, so the
     * announcement follows the focus. On that path onDismiss is not registered, so the show count
     * is not raised from here.
     */
    private fun showTooltip() {
        if (BlCommon.shouldShowTooltip(requireContext(), 9911)) {
            //Request TalkBack to announce the Tooltip
            if (BlCommon.isAccessibilityEnabled(requireContext())) {
                try {
                    // Both runnables do nothing if the view is no longer attached 6 and 7.5
                    // seconds later.
                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            if (!isAdded || view == null) return
                            requireView().findViewById<ImageView>(R.id.customActionBar_rightMenuMoreImageView).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                        }
                    }, 6000)

                    Handler().postDelayed(object : Runnable {
                        override fun run() {
                            if (!isAdded || view == null) return
                            BlCommon.announceForAccessibility(requireContext(), getString(R.string.tooltip_feedbackTitle) + " \n " + getString(R.string.tooltip_feedbackSubText))
                        }
                    }, 7500)
                } catch (e: Exception) {
                    Log.d(TAG, "[Announcing Tooltips]Exception Occurred: " + e.message)
                    e.printStackTrace()
                }
            } else {
                // The anchor is the action bar's more icon, found by its id in this fragment's
                // view.
                val view = requireView().findViewById<ImageView>(R.id.customActionBar_rightMenuMoreImageView)

                // The last argument makes this fragment the dismiss listener, which is how
                // onDismiss advances the show count.
                val tooltip = BlCommon.getNexusTooltip(requireContext(),
                    9911,
                    view,
                    getString(R.string.tooltip_feedbackTitle),
                    getString(R.string.tooltip_feedbackSubText),
                    Gravity.BOTTOM,
                    this)

                tooltip.show()
            }
        }
    }


    /**
     * Only id 9911 counts. Each dismissal adds one to the stored show count, and that count picks
     * the next stage in initializeActionBar: 0 becomes 1, which unlocks the 12-day stage.
     */
    override fun onDismiss(tooltip: NexusTooltip?, tooltipId: Int) {
        if (tooltipId == 9911) {
            var feedbackCount = BlCommon.getFeedbackShowCount(requireContext())
            feedbackCount++
            BlCommon.setFeedbackTooltipShowCount(requireContext(), feedbackCount)
        }
    }

    /**
     * Formatted with the default locale. The result is both stored as the first-launch date and
     * compared as a string in initializeActionBar.
     */
    private fun getCurrentDate(): String {
        val sdf = SimpleDateFormat(SIMPLE_DATE_FORMAT, Locale.getDefault())
        val date = Date()
        return sdf.format(date)
    }

    /**
     * Subtracts the two parsed times and converts with TimeUnit.DAYS, which truncates. For
     * example, 13 days 20 hours apart gives 1,195,200,000 ms, which becomes 13 days. A future
     * first-launch date gives a negative result, which fails both thresholds.
     */
    private fun getDatesSinceAppLaunched(): Int {
        val firstLaunchDate = BlCommon.getFirstLaunchDate(requireContext())!!
        val currentDate = getCurrentDate()
        val dateFormat = SimpleDateFormat(SIMPLE_DATE_FORMAT)
        val firstLaunchDateObj = dateFormat.parse(firstLaunchDate)
        val currentDateObj = dateFormat.parse(currentDate)
        val differMilliSeconds = currentDateObj.time - firstLaunchDateObj.time
        val differenceDays = TimeUnit.DAYS.convert(differMilliSeconds, TimeUnit.MILLISECONDS)
        return differenceDays.toInt()
    }

    /**
     * Uses childFragmentManager, so the pages belong to this fragment. Any exception is only
     * logged, which can leave the pager without an adapter or tabs.
     */
    private fun initializeProjectTabs() {
        try {
            if (tabLayout == null) {
                tabLayout = requireView().findViewById<CustomActionBar>(R.id.fragmentProjectsBase_customActionBar).getTabLayout()
            }

            if (projectsPagerAdapter == null) {
                // The adapter is created once and reused on later calls, and it carries the same
                // shared fragmentProjectListener.
                projectsPagerAdapter = ProjectsPagerAdapter(childFragmentManager, fragmentProjectListener)
            }

            viewPager?.adapter = projectsPagerAdapter
            // With 3 pages, a limit of 2 keeps all of them created at once, whichever page is
            // shown.
            viewPager?.offscreenPageLimit = 2

            // Adds a new listener on each call. This method runs once per view, through
            // onViewCreated and then initializeActionBar.
            viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(position: Int) {
                    Log.d(TAG, "[OnPageChangeListener:onPageScrollStateChanged]Position:$position")
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    Log.d(TAG, "[OnPageChangeListener:onPageScrolled]Position:$position || PositionOffset:$positionOffset || PositionOffsetPixels:$positionOffsetPixels")
                }

                override fun onPageSelected(position: Int) {
                    Log.d(TAG, "[OnPageChangeListener:onPageSelected]Position:$position")

                    // Redraws every tab so the selected styling moves to the new position. While a
                    // filter is active this does nothing, because of the isFilterApplied check.
                    updateTabTitle(position)
                }
            })

            // setupWithViewPager rebuilds the tabs from the adapter's page titles, which throws
            // away any custom tab views. That is why updateTabTitle runs right after it.
            tabLayout?.setupWithViewPager(viewPager)

            //Update tab title
            updateTabTitle(viewPager?.currentItem ?: 0)
        } catch (e: Exception) {
            Log.d(TAG, "Exception Occurred:" + e.message)
        }
    }

    /**
     * With accessibility on, the add action moves into the action bar's left item and the FAB is
     * hidden. Otherwise the FAB handles it and the left item is hidden, so only one entry point is
     * ever visible.
     */
    private fun initializeAddProjectsButton() {
        if (BlCommon.isAccessibilityEnabled(requireContext())) {
            requireView().findViewById<CustomActionBar>(R.id.fragmentProjectsBase_customActionBar).setLeftMenuItem(ContextCompat.getDrawable(requireContext(), R.drawable.icon_add_black), getString(R.string.contentDescription_createProjectButtonText))
            requireView().findViewById<FloatingActionButton>(R.id.fragmentProjectsBase_addProjectFAB).hide()
        } else {
            requireView().findViewById<FloatingActionButton>(R.id.fragmentProjectsBase_addProjectFAB).show()
            requireView().findViewById<FloatingActionButton>(R.id.fragmentProjectsBase_addProjectFAB).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    Log.d(TAG, "Add Project FAB clicked.")
                    if (fragmentBaseInteractionListener != null) {
                        fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_OPEN_PROJECT_CREATE))
                    }
                }
            })

            requireView().findViewById<CustomActionBar>(R.id.fragmentProjectsBase_customActionBar).hideLeftMenuItem()
        }

    }

    /**
     * Defaults to showing the search button. Callers pass false when there are no summaries, so
     * there is nothing to search.
     */
    private fun initializeFilterProjectsButton(shouldShow: Boolean = true) {
        if (shouldShow) {
            requireView().findViewById<CustomActionBar>(R.id.fragmentProjectsBase_customActionBar).setRightMenuItem(ContextCompat.getDrawable(requireContext(), R.drawable.icon_search), getString(R.string.fragmentProject_searchProjectsHintText))
        } else {
            requireView().findViewById<CustomActionBar>(R.id.fragmentProjectsBase_customActionBar).hideRightMenuItem()
        }
    }

    /**
     * selectedProject is saved as a Parcelable, so an open options sheet still acts on the same
     * project after recreation.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(KEY_SELECTED_PROJECT, selectedProject)
        outState.putInt(KEY_PROJECTS_STATUS, fragmentProjectsStatus.ordinal)

        super.onSaveInstanceState(outState)
    }

    /**
     * When online with the service ready, the method registers the receiver and asks the service
     * for summaries. If the service is not ready, it starts the service and registers; status 2143
     * then calls back here when no delete is pending. When offline, it stops the spinner and posts
     * the network error. Every branch ends by emptying projectSummaries.
     */
    private fun requestProjectSummary(shouldRefresh: Boolean = false) {
        Log.d(TAG, "Requesting project summary list.")

        if (UiCommon.isNetworkConnected(requireActivity())) {
            if (WriterApplication.getInstance().isServiceProjectAvailable()) {
                registerServiceBroadcast()
                WriterApplication.getInstance().getServiceProject()?.requestProjectSummary(shouldRefresh)
            } else {
                WriterApplication.getInstance().initializeServiceProject()
                registerServiceBroadcast()
            }
        } else {
            swipeRefreshLayout?.setRefreshing(false)
            fragmentProjectsStatus = FragmentProjectsStatus.PROJECTS_STATUS_ERROR_NETWORK
            BusManager.post(FragmentProjectsInteractions(fragmentProjectsStatus))
        }
        projectSummaries = ArrayList()
    }

    //<editor-fold desc="Callbacks & Listeners">
    fun updateProjectList(callback: ActivityBaseCallback) {
        // Receives host callbacks and also internal calls with 9963, 9975 and 9976 from the status
        // handlers. 9965 only refreshes. 9961 shows a snackbar first. 9962, 9963, 9975 and 9976
        // post REQUEST_IN_PROGRESS before refreshing. 9967 runs the delete on selectedProject. Any
        // other code is ignored.
        Log.d(TAG, "Received[updateProjectList]:" + callback.callbackAction)

        when (callback.callbackAction) {
            9965 -> {
                Log.d(TAG, "FragmentProjectsBase:ACTION_REFRESH_PROJECT_LIST")
                requestProjectSummary(true)
            }
            9961 -> {
                Log.d(TAG, "FragmentProjectsBase:ACTION_CREATE_PROJECT_SUCCESS")
                val snackbar = Snackbar.make(requireView().findViewById<ConstraintLayout>(R.id.fragmentProjectsBase_mainLinearLayout), getString(R.string.activityProjectEditBase_projectCreatedSuccessfullyText), Snackbar.LENGTH_SHORT)
                snackbar.show()
                requestProjectSummary(true)
            }
            9962 -> {
                Log.d(TAG, "FragmentProjectsBase:ACTION_UPDATE_PROJECT_SUCCESS")
                fragmentProjectsStatus = FragmentProjectsStatus.PROJECTS_STATUS_REQUEST_IN_PROGRESS
                BusManager.post(FragmentProjectsInteractions(fragmentProjectsStatus))
                requestProjectSummary(true)
            }
            9963 -> {
                Log.d(TAG, "FragmentProjectsBase:ACTION_DELETE_PROJECT_SUCCESS")
                val successMessage = getString(R.string.activityProjectEditBase_projectDeletedSuccessfullyText)
                // The success message comes from the code; the posting and reloading are shared
                // with archive and unarchive through reloadProjectsAfterSuccessfulUpdate.
                reloadProjectsAfterSuccessfulUpdate(successMessage)
            }
            9967 -> {
                Log.d(TAG, "FragmentProjectsBase:ACTION_DELETE_CONFIRMED")
                // Uses the project stored by onMoreButtonClicked. If it is null,
                // processDeleteRequest only sets the pending flag.
                processDeleteRequest(selectedProject)
            }
            9975 -> {
                Log.d(TAG, "FragmentProjectsBase:ACTION_ARCHIVE_PROJECT_SUCCESS")
                val successMessage = getString(R.string.activityProjectEditBase_projectArchivedSuccessfullyText)
                reloadProjectsAfterSuccessfulUpdate(successMessage)
            }
            9976 -> {
                Log.d(TAG, "FragmentProjectsBase:ACTION_UNARCHIVE_PROJECT_SUCCESS")
                val successMessage = getString(R.string.activityProjectEditBase_projectUnarchivedSuccessfullyText)
                reloadProjectsAfterSuccessfulUpdate(successMessage)
            }
        }

    }

    /**
     * Shows the message, tells the pages a load is under way, then forces a refresh. The pages get
     * the in-progress state before any new list arrives.
     */
    private fun reloadProjectsAfterSuccessfulUpdate(successMessage: String) {
        val snackbar = Snackbar.make(requireView().findViewById<ConstraintLayout>(R.id.fragmentProjectsBase_mainLinearLayout), successMessage, Snackbar.LENGTH_SHORT)
        snackbar.show()
        fragmentProjectsStatus = FragmentProjectsStatus.PROJECTS_STATUS_REQUEST_IN_PROGRESS
        BusManager.post(FragmentProjectsInteractions(fragmentProjectsStatus))
        requestProjectSummary(true)
    }

    /**
     * The receiver listens for a single action string on the local broadcast manager, so only
     * broadcasts sent inside this app reach it.
     */
    private fun registerServiceBroadcast() {
        if (mServiceBroadCastReceiver == null) {
            mServiceBroadCastReceiver = ServiceBroadCastReceiver(this)
        }
        if (!mIsBroadCastReceiverRegistered) {
            mIsBroadCastReceiverRegistered = true
            val localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity())
            localBroadcastManager.registerReceiver(mServiceBroadCastReceiver as BroadcastReceiver,
                IntentFilter("com.melvivik.writer.projects.broadcast"))
        }
    }

    /**
     * The receiver object is kept so the next registration can reuse it. Clearing the flag lets
     * registerServiceBroadcast register it again.
     */
    private fun unregisterServiceBroadcast() {
        if (mServiceBroadCastReceiver != null) {
            val localBroadcastManager = LocalBroadcastManager.getInstance(requireActivity())
            localBroadcastManager.unregisterReceiver(mServiceBroadCastReceiver as BroadcastReceiver)
            mIsBroadCastReceiverRegistered = false
        }
    }

    /**
     * Unregisters first, then nulls the field. After this, onServiceStatusReceived gets nothing
     * more for this instance.
     */
    private fun releaseProjectService() {
        unregisterServiceBroadcast()
        mServiceBroadCastReceiver = null
    }

    /**
     * Reacts only to sheet 500105, and tells the options apart by comparing the chosen text with
     * these localized strings. The sheet's labels must therefore match these resources exactly.
     * Text that matches no option is ignored.
     */
    override fun onOptionSelected(bottomSheetId: Int, selectedOption: String) {
        Log.d(TAG, "Dialog Option Selected: " + bottomSheetId + ", Selected Option:" + selectedOption)
        if (bottomSheetId == 500105) {
            if (selectedOption == getString(R.string.fragmentProjectListBottomSheet_optionDeleteText)) {
                onDeleteSelected()
            } else if (selectedOption == getString(R.string.fragmentProjectListBottomSheet_optionArchiveText)) {
                onArchiveSelected()
            } else if (selectedOption == getString(R.string.fragmentProjectListBottomSheet_optionUnarchiveText)) {
                onUnarchiveSelected()
            }
        }
    }

    override fun onDialogCanceled(bottomSheetId: Int) {
        Log.d(TAG, "Dialog canceled: $bottomSheetId")
    }
    //</editor-fold>

    //<editor-fold desc="Project Option Clicks">
    private fun onDeleteSelected() {
        // Delete does not run yet. It asks the host for a confirmation, and the confirmed path
        // comes back as callback 9967 in updateProjectList.
        Log.d(TAG, "On Delete Selected.")
        if (fragmentBaseInteractionListener != null) {
            fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_DELETE_PROJECT_CONFIRMATION))                       //Project delete request
        }
    }

    private fun onArchiveSelected() {
        Log.d(TAG, "On Archive Selected.")
        // Archive and unarchive run right away, with no confirmation step.
        processArchiveRequest(selectedProject)
    }

    private fun onUnarchiveSelected() {
        Log.d(TAG, "On Unarchive Selected.")
        processUnarchiveRequest(selectedProject)
    }
    //</editor-fold>

    //<editor-fold desc="Delete Project">
    private fun processDeleteRequest(selectedProject: PWProject?) {
        // The pending flag is set before any check, so a delete that has to wait for the service
        // to start is re-run when status 2143 arrives. The flag is cleared only by status 2150 or
        // by the error branch.
        fixOrientation()
        mIsDeleteProjectRequested = true

        if (UiCommon.isNetworkConnected(requireContext())) {
            if (null != selectedProject) {
                if (WriterApplication.getInstance().isServiceProjectAvailable()) {
                    registerServiceBroadcast()
                    showProgressDialog(getString(R.string.dialogCustomProgress_deleteProjectText))
                    // The progress dialog opens before the service call. Status 2150 or the error
                    // branch of onServiceStatusReceived closes it.
                    WriterApplication.getInstance().getServiceProject()?.deleteProject(selectedProject, requireActivity(), TAG, "delete_project", "Projects: Project List")
                    Log.d(TAG, "Deleting project:" + selectedProject.getProjectName())
                } else {
                    WriterApplication.getInstance().initializeServiceProject()
                    registerServiceBroadcast()
                }
            }
        } else {
            UiCommon.showNetworkNotAvailableDialog(requireFragmentManager(), requireContext())
            // Offline, a dialog is shown and the orientation reset is scheduled. The pending
            // delete flag stays set.
            resetOrientationAfterDelay()
        }
    }

    /**
     * Goes through the same path as callback 9963: a snackbar, a REQUEST_IN_PROGRESS post and a
     * forced refresh. Then it resets the orientation.
     */
    private fun proceedToDelete() {
        Log.d(TAG, "Project Deleted Successfully")
        updateProjectList(ActivityBaseCallback(9963))
        resetOrientationAfterDelay()
    }
    //</editor-fold>

    //<editor-fold desc="Archive Project">
    private fun processArchiveRequest(selectedProject: PWProject?) {
        // Unlike delete, this sets no pending flag. If the service has to start first, status 2143
        // then loads the list, and the archive is not run again.
        fixOrientation()

        if (UiCommon.isNetworkConnected(requireContext())) {
            if (null != selectedProject) {
                if (WriterApplication.getInstance().isServiceProjectAvailable()) {
                    registerServiceBroadcast()
                    showProgressDialog(getString(R.string.dialogCustomProgress_archiveProjectText))
                    WriterApplication.getInstance().getServiceProject()?.archiveProject(selectedProject, requireActivity(), TAG, "archive_project", "Projects: Project List")
                    Log.d(TAG, "Archiving project:" + selectedProject.getProjectName())
                } else {
                    WriterApplication.getInstance().initializeServiceProject()
                    registerServiceBroadcast()
                    resetOrientationAfterDelay()
                }
            }
        } else {
            UiCommon.showNetworkNotAvailableDialog(requireFragmentManager(), requireContext())
            resetOrientationAfterDelay()
        }
    }

    /**
     * Mirrors processArchiveRequest with the unarchive text and service call, including the same
     * handling of offline, a null project and a service that is not yet available.
     */
    private fun processUnarchiveRequest(selectedProject: PWProject?) {
        fixOrientation()

        if (UiCommon.isNetworkConnected(requireContext())) {
            if (null != selectedProject) {
                if (WriterApplication.getInstance().isServiceProjectAvailable()) {
                    registerServiceBroadcast()
                    showProgressDialog(getString(R.string.dialogCustomProgress_unarchiveProjectText))
                    WriterApplication.getInstance().getServiceProject()?.unarchiveProject(selectedProject, requireActivity(), TAG, "unarchive_project", "Projects: Project List")
                    Log.d(TAG, "Un-archiving project:" + selectedProject.getProjectName())
                } else {
                    WriterApplication.getInstance().initializeServiceProject()
                    registerServiceBroadcast()
                    resetOrientationAfterDelay()
                }
            }
        } else {
            UiCommon.showNetworkNotAvailableDialog(requireFragmentManager(), requireContext())
            resetOrientationAfterDelay()
        }
    }
    //</editor-fold>

    override fun onServiceStatusReceived(serviceStatus: ServiceConst.ServiceStatus, bundle: Bundle?) {
        // 2143 resumes a pending delete or loads the list. 2158 and 2157 bracket a list load.
        // 2153, 2155 and 2149 show progress. 2154, 2156 and 2150 finish an action and reload. 2144
        // only unregisters. Every other status takes the error branch.
        Log.d(TAG, "[onServiceStatusReceived:Base]Received Status:" + serviceStatus.status)

        when (serviceStatus.status) {
            2143 -> {
                // Resume the pending delete, otherwise load the project list
                if (mIsDeleteProjectRequested) {
                    processDeleteRequest(selectedProject)
                } else {
                    requestProjectSummary()
                }
            }

            2158 -> {
                Log.d(TAG, "Status: SERVICE_STATUS_PROJECT_GET_LIST_STARTED")
                swipeRefreshLayout?.setRefreshing(true)

                fragmentProjectsStatus = FragmentProjectsStatus.PROJECTS_STATUS_REQUEST_IN_PROGRESS
                BusManager.post(FragmentProjectsInteractions(fragmentProjectsStatus))
                updateTabTitle(viewPager?.currentItem ?: 0)
                // The search button is hidden while a load runs. It comes back on status 2157 when
                // the new list is non-empty.
                requireView().findViewById<CustomActionBar>(R.id.fragmentProjectsBase_customActionBar).hideRightMenuItem()
            }

            2157 -> {
                Log.d(TAG, "Status: SERVICE_STATUS_PROJECT_GET_LIST_SUCCESS")
                swipeRefreshLayout?.setRefreshing(false)

                val storedProjectSummaries = WriterApplication.getInstance().getServiceProject()?.getStoredProjectSummaries()
                // A null or empty store still counts as SUCCESS, so the pages get an empty list
                // and not an error. Only the search button is hidden.
                if (storedProjectSummaries != null && storedProjectSummaries.size > 0) {
                    projectSummaries = storedProjectSummaries
                    Log.d(TAG, "Successful Project Response:" + projectSummaries.size)

                    /*showing filter projects button*/
                    initializeFilterProjectsButton()
                } else {
                    Log.d(TAG, "Empty Project Response.")
                    projectSummaries = ArrayList()

                    /*Not showing filter projects button*/
                    initializeFilterProjectsButton(false)
                }

                fragmentProjectsStatus = FragmentProjectsStatus.PROJECTS_STATUS_SUCCESS
                BusManager.post(FragmentProjectsInteractions(fragmentProjectsStatus, projectSummaries))
                //update Tab title
                updateTabTitle(viewPager?.currentItem ?: 0)
            }

            2153 -> {
                Log.d(TAG, "Status: SERVICE_STATUS_PROJECT_ARCHIVE_STARTED")
                showProgressDialog(getString(R.string.dialogCustomProgress_archiveProjectText))
            }

            2154 -> {
                Log.d(TAG, "Status: SERVICE_STATUS_PROJECT_ARCHIVE_SUCCESS")
                hideProgressDialog()
                // The service has already finished, so this reloads through callback 9975 and then
                // resets the orientation that was held during the action.
                updateProjectList(ActivityBaseCallback(9975))
                resetOrientationAfterDelay()
            }

            2155 -> {
                Log.d(TAG, "Status: SERVICE_STATUS_PROJECT_UNARCHIVE_STARTED")
                showProgressDialog(getString(R.string.dialogCustomProgress_unarchiveProjectText))
            }

            2156 -> {
                Log.d(TAG, "Status: SERVICE_STATUS_PROJECT_UNARCHIVE_SUCCESS")
                hideProgressDialog()
                updateProjectList(ActivityBaseCallback(9976))
                resetOrientationAfterDelay()
            }


            2149 -> {
                Log.d(TAG, "Status: SERVICE_STATUS_PROJECT_DELETE_STARTED")
                showProgressDialog(getString(R.string.dialogCustomProgress_deleteProjectText))
            }

            2150 -> {
                Log.d(TAG, "Status: SERVICE_STATUS_PROJECT_DELETE_SUCCESS")
                mIsDeleteProjectRequested = false
                hideProgressDialog()
                proceedToDelete()
            }

            // Only the receiver is removed. The cleared flag lets the next request register it
            // again.
            2144 -> {
                unregisterServiceBroadcast()
            }

            else -> {
                // Undoes every in-flight UI state: the spinner, the progress dialog, the
                // orientation and the pending delete. Then it maps the code, so 2119 gives
                // ERROR_NETWORK, 2122 gives ERROR_UNAUTHORIZED, and for example 2160 falls to
                // ERROR_DEFAULT.
                Log.d(TAG, "[onServiceStatusReceived:else]Received Status:" + serviceStatus.status)
                swipeRefreshLayout?.setRefreshing(false)
                hideProgressDialog()
                resetOrientationAfterDelay()
                mIsDeleteProjectRequested = false
                projectSummaries = ArrayList()

                fragmentProjectsStatus = when (serviceStatus.status) {
                    2119 -> FragmentProjectsStatus.PROJECTS_STATUS_ERROR_NETWORK
                    2122 -> FragmentProjectsStatus.PROJECTS_STATUS_ERROR_UNAUTHORIZED
                    else -> FragmentProjectsStatus.PROJECTS_STATUS_ERROR_DEFAULT
                }

                BusManager.post(FragmentProjectsInteractions(fragmentProjectsStatus))
            }
        }
    }

    //<editor-fold desc="ViewPager - Tab Layout">
    private inner class ProjectsPagerAdapter(supportFragmentManager: FragmentManager, private val fragmentProjectListener: FragmentProjectListener) : FragmentPagerAdapter(supportFragmentManager) {

        /**
         * Positions are 0 current, 1 past, 2 archived. This order must match getPageTitle,
         * updateTabTitle, getTabProjectCounts and updateSearchResultsCount.
         */
        override fun getItem(position: Int): Fragment {
            // Any position other than 1 or 2 yields the current-projects page, so position 0 and
            // any out-of-range value give the same mode.
            var fragment: Fragment

            when (position) {
                1 -> {
                    fragment = FragmentProjects.newInstance(FragmentProjectsMode.PROJECTS_PAST, fragmentProjectListener)
                }
                2 -> {
                    fragment = FragmentProjects.newInstance(FragmentProjectsMode.PROJECTS_ARCHIVED, fragmentProjectListener)
                }
                else -> {
                    fragment = FragmentProjects.newInstance(FragmentProjectsMode.PROJECTS_CURRENT, fragmentProjectListener)
                }
            }
            return fragment
        }

        /**
         * FragmentPagerAdapter can hand back a page restored by the fragment manager without
         * calling getItem. The listener is attached again here, so restored pages also report to
         * this instance.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            if (fragment is FragmentProjects) {
                fragment.setFragmentProjectListener(this.fragmentProjectListener)
            }
            return fragment
        }

        /**
         * Titles here seed the tabs made by setupWithViewPager. setPagerTabTitle replaces them
         * right afterwards with custom views.
         */
        override fun getPageTitle(position: Int): CharSequence? {
            return when (position) {
                1 -> {
                    getString(R.string.fragmentProjectBaseTabPastTitle)
                }
                2 -> {
                    getString(R.string.fragmentProjectBaseTabArchiveTitle)
                }
                else -> getString(R.string.fragmentProjectBaseTabCurrentTitle)
            }
        }

        /**
         * The count 3 must match the three-slot array in getTabProjectCounts, the three titles in
         * updateTabTitle and the total of 3 used in setPagerTabTitle.
         */
        override fun getCount(): Int {
            return 3
        }

    }

    /**
     * Redraws all three tabs from the service's stored counts. Only tab 0 shows its count, because
     * isFirstTab is passed as shouldShowCount. For example, a store with 5 current, 2 past and 1
     * archived project and currentSelectedItem 1 shows 5 on the first tab and marks the past tab
     * as selected.
     */
    private fun updateTabTitle(currentSelectedItem: Int) {
        val tabTitleArray = arrayOf(getString(R.string.fragmentProjectBaseTabCurrentTitle), getString(R.string.fragmentProjectBaseTabPastTitle), getString(R.string.fragmentProjectBaseTabArchiveTitle))
        val tabCount: Array<Int> = getTabProjectCounts()

        if (tabLayout == null) {
            tabLayout = requireView().findViewById<CustomActionBar>(R.id.fragmentProjectsBase_customActionBar).getTabLayout()
        }

        var index = 0
        for (tabTitle in tabTitleArray) {
            Log.d(TAG, "Index:$index || TabTitle:$tabTitle || CurrentSelectedItem:$currentSelectedItem")
            val isCurrentSelectedItem = index == currentSelectedItem
            val isFirstTab = index == 0
            // index runs 0..2, matching the three slots from getTabProjectCounts.
            val projectCount = tabCount[index]

            // A filter being active skips the whole redraw, so the counts from GetTabCount are not
            // replaced by the unfiltered store counts.
            if (!isFilterApplied!!) setPagerTabTitle(index, tabTitle, isCurrentSelectedItem, projectCount, isFirstTab)

            index++
        }
    }

    /*Returns Array of Integers respective to their tab positions*/
    private fun getTabProjectCounts(): Array<Int> {
        // Starts at zeros, which stay when the service is missing or its store is empty. Each slot
        // holds the size of the matching BlCommon subset, in tab order.
        val tabCount: Array<Int> = arrayOf(0, 0, 0)
        val storedProjectSummaries = WriterApplication.getInstance().getServiceProject()?.getStoredProjectSummaries()

        if (storedProjectSummaries != null && storedProjectSummaries.size > 0) {
            tabCount[0] = BlCommon.getProjectSummariesCurrent(storedProjectSummaries).size
            tabCount[1] = BlCommon.getProjectSummariesPast(storedProjectSummaries).size
            tabCount[2] = BlCommon.getProjectSummariesArchived(storedProjectSummaries).size
        }
        return tabCount
    }

    /**
     * Otto calls this for each GetTabCount post while this object is registered on the bus. The
     * index in the event, not the mode, picks the tab, and any mode not listed is ignored.
     */
    @Subscribe
    fun onDataReceivedForTab(countTab: GetTabCount) {
        Log.d(TAG, "TabItemCount: ${countTab.tabItemCount} || TabName : ${countTab.fragmentProjectsMode} || Index : ${countTab.index}")
        when (countTab.fragmentProjectsMode) {
            FragmentProjectsMode.PROJECTS_CURRENT -> {
                Log.d(TAG, "countCurrent: ${countTab.tabItemCount}")
                updateSearchResultsCount(countTab.index, countTab.tabItemCount)
            }
            FragmentProjectsMode.PROJECTS_PAST -> {
                Log.d(TAG, "countPast: ${countTab.tabItemCount}")
                updateSearchResultsCount(countTab.index, countTab.tabItemCount)
            }
            FragmentProjectsMode.PROJECTS_ARCHIVED -> {
                Log.d(TAG, "countArchive: ${countTab.tabItemCount}")
                updateSearchResultsCount(countTab.index, countTab.tabItemCount)
            }
            else -> {
            }
        }
    }

    /**
     * Runs even while a filter is active, which is how filtered counts reach the tabs. As in
     * updateTabTitle, only index 0 shows its count, and indexes outside 0 to 2 do nothing.
     */
    private fun updateSearchResultsCount(index: Int, tabItemsCount: Int) {
        when (index) {
            0 -> {
                val tabTitle: String = getString(R.string.fragmentProjectBaseTabCurrentTitle)
                setPagerTabTitle(index, tabTitle, isTabSelected(index), tabItemsCount, true)
                announceItemCountForAccessibility(index, tabItemsCount, tabTitle)
            }
            1 -> {
                val tabTitle: String = getString(R.string.fragmentProjectBaseTabPastTitle)
                setPagerTabTitle(index, tabTitle, isTabSelected(index), tabItemsCount, false)
                announceItemCountForAccessibility(index, tabItemsCount, tabTitle)
            }
            2 -> {
                val tabTitle: String = getString(R.string.fragmentProjectBaseTabArchiveTitle)
                setPagerTabTitle(index, tabTitle, isTabSelected(index), tabItemsCount, false)
                announceItemCountForAccessibility(index, tabItemsCount, tabTitle)
            }
        }
    }

    /**
     * Reuses the tab's custom view when it is already a CustomTabTitleLayout, otherwise creates
     * and attaches one. The content description gets the title, the 1-based position, the total 3
     * and the count, so index 2 is described as position 3 of 3.
     */
    private fun setPagerTabTitle(index: Int, tabTitle: String, isCurrentSelectedItem: Boolean, projectCount: Int, shouldShowCount: Boolean) {
        val contentDescription = getString(R.string.contentDescription_projectTabTitle)
        val tabContentDescription = String.format(contentDescription, tabTitle, index + 1, 3, projectCount)

        if (tabLayout?.getTabAt(index)?.customView is CustomTabTitleLayout) {
            val customTabTitleLayout: CustomTabTitleLayout? = tabLayout?.getTabAt(index)?.customView as CustomTabTitleLayout
            customTabTitleLayout?.setTabTitle(tabTitle, isCurrentSelectedItem, projectCount, shouldShowCount)
        } else {
            val cardViewTabTitleLayout = CustomTabTitleLayout(requireContext())
            cardViewTabTitleLayout.setTabTitle(tabTitle, isCurrentSelectedItem, projectCount, shouldShowCount)
            tabLayout?.getTabAt(index)?.customView = cardViewTabTitleLayout
        }

        tabLayout?.getTabAt(index)?.setContentDescription(tabContentDescription)
    }

    /**
     * Returns false while the pager is null, so tabs drawn then are never marked as selected.
     */
    private fun isTabSelected(index: Int): Boolean {
        return viewPager?.currentItem == index
    }

    /**
     * Only the tab that is on screen is announced, and only with accessibility on. Count updates
     * for tabs that are off screen change the title quietly.
     */
    private fun announceItemCountForAccessibility(index: Int, tabItemCount: Int, title: String) {
        val contentDescriptionTabTitleItemsCount: String = getString(R.string.contentDescription_projectTabTitleItemsCount)
        var tabContentDescriptionForItemsCount: String? = null
        tabContentDescriptionForItemsCount = String.format(contentDescriptionTabTitleItemsCount, tabItemCount, title)

        if (viewPager?.currentItem == index) {
            if (BlCommon.isAccessibilityEnabled(requireContext())) {
                BlCommon.announceForAccessibility(requireContext(), tabContentDescriptionForItemsCount)
            }
        }
    }
    //</editor-fold>

    data class GetTabCount(val tabItemCount: Int, val fragmentProjectsMode: FragmentProjectsMode, val index: Int)
}
