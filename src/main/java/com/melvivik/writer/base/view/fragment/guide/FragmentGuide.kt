/*
 * Shows a list of courses fetched from a server as expandable groups, with a search bar above them
 * and an inline panel for errors or the offline case. onViewCreated either redraws from a response
 * restored from saved state or starts a new request. Results arrive through the Otto @Subscribe
 * methods, which set currentScreenStatus and call updateUI; updateUI picks which views are visible
 * from that status. On success, processReceivedData builds an AdapterCourses whose expand listener
 * closes the previously open group, tracked by title in mExpandedGroup. Taps on search, bookmarks
 * and lessons go to the hosting activity through FragmentGuideListener.
 */
package com.melvivik.writer.base.view.fragment.guide

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.libs.expandablerecyclerview.listeners.GroupExpandCollapseListener
import com.libs.expandablerecyclerview.models.ExpandableGroup
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.adapter.wg.AdapterCourses
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.bl.WGAssembler
import com.melvivik.writer.base.util.ui.CustomExceptionHandlerLayout
import com.melvivik.writer.base.util.ui.ExpandableListDividerItemDecoration
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar
import com.melvivik.writer.base.util.ui.guide.CustomSearchLayout
import com.melvivik.writer.base.view.fragment.FragmentBase
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.wg.model.PWCoursesResponse
import com.melvivik.writer.lib.wg.model.PWSubLesson
import com.melvivik.writer.lib.wg.net.PWWritersGuideService
import com.squareup.otto.Subscribe

class FragmentGuide : FragmentBase() {

    /**
     * Set in onAttach and cleared in onDetach; every call goes through ?., so a callback that
     * fires after detach is dropped.
     */
    private var mFragmentListener: FragmentGuideListener? = null
    private var mCoursesAdapter: AdapterCourses? = null
    private var mRecyclerView: RecyclerView? = null
    /**
     * Last successful response. It is saved in onSaveInstanceState, and whether it exists when the
     * view is created decides between redrawing and a fresh request.
     */
    private var coursesResponse: PWCoursesResponse? = null
    private var mCustomExceptionHandlerLayout: CustomExceptionHandlerLayout? = null
    /**
     * Tracked by title, not by identity. After the adapter is rebuilt, it is replaced by the
     * adapter's own group that has the same title.
     */
    private var mExpandedGroup: ExpandableGroup<*>? = null
    /**
     * Holds one of the SCREEN_STATUS_* values. The initial 0 matches no branch in updateUI, so
     * drawing with it changes nothing.
     */
    private var currentScreenStatus = 0
    /**
     * Kept only so the error branch of updateUI can redraw; a successful response sets it back to
     * null.
     */
    private var errorEventReceived: PWErrorEvent? = null

    companion object {
        val TAG: String =
                FragmentGuide::class.java.simpleName

        /**
         * Bundle keys used by onSaveInstanceState and onViewCreated.
         */
        private val KEY_GUIDE_COURSES_RESPONSE = "key_guide_courses_response"
        private val KEY_EXPANDED_GROUP = "key_expanded_group"
        private val KEY_SCREEN_STATUS = "key_screen_status"

        /**
         * Values for currentScreenStatus, each handled by one branch of updateUI.
         */
        private val SCREEN_STATUS_REQUEST_IN_PROGRESS = 1
        private val SCREEN_STATUS_REQUEST_SUCCESS = 2
        private val SCREEN_STATUS_ERROR = 3
        private val SCREEN_STATUS_OFFLINE = 4

        fun newInstance(): FragmentGuide = FragmentGuide()

    }

    interface FragmentGuideListener {
        fun onFragmentGuideOpenBookmarkSelected()
        fun onFragmentGuideSearchButtonSelected()
        fun onFragmentGuideLessonSelected(courseName: String, lessonName: String, subLessons: List<PWSubLesson>)
    }

    /*************
     * Lifecycle *
     ************/

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the listener, otherwise attaching fails at once with a
        // RuntimeException.
        if(context is FragmentGuideListener) {
            mFragmentListener = context
        }else{
            throw RuntimeException("$context must implement FragmentGuideListener")
        }
    }

    override fun onResume() {
        super.onResume()
        EventLogger.getInstance(context!!)
                .pushScreenViewEvent(activity!!, TAG, "Writers Guide: Content")
    }

    override fun onDetach() {
        super.onDetach()
        mFragmentListener = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_guide, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUI()
        // The service is initialized before callRelevantService can call requestCourses.
        WriterApplication.getInstance().initializeWritersGuideService()

        // On recreation, restores the response, the open group and the status saved in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            coursesResponse = savedInstanceState.getParcelable(KEY_GUIDE_COURSES_RESPONSE)
            mExpandedGroup = savedInstanceState.getParcelable(KEY_EXPANDED_GROUP)
            currentScreenStatus = savedInstanceState.getInt(KEY_SCREEN_STATUS)
        }

        // For example, after a rotation with data already loaded, the status is restored as
        // SUCCESS, so updateUI rebuilds the list without a network call. Without a response, the
        // status and open group are reset so that a stale saved status is not drawn.
        if(coursesResponse != null) {
            updateUI()
        }else {
            currentScreenStatus = 0
            mExpandedGroup = null
            callRelevantService() //Get from server
        }

        val constraintLayout = requireView().findViewById<ConstraintLayout>(R.id.fragmentWG_mainConstraintLayout)
        UiCommon.setupSurface(constraintLayout, activity!!)

        initializeActionBar()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The adapter writes its own expansion state into the same bundle, next to the three keys
        // below.
        if(mCoursesAdapter != null) {
            mCoursesAdapter?.onSaveInstanceState(outState)
        }
        outState.putParcelable(KEY_GUIDE_COURSES_RESPONSE, coursesResponse)
        outState.putParcelable(KEY_EXPANDED_GROUP, mExpandedGroup)
        outState.putInt(KEY_SCREEN_STATUS, currentScreenStatus)

        super.onSaveInstanceState(outState)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)

        // This runs after onViewCreated, so an adapter built there from restored data gets its
        // saved state back here.
        if (mCoursesAdapter != null) {
            mCoursesAdapter?.onRestoreInstanceState(savedInstanceState)
        }
    }

    /**********
     * Events *
     *********/

    private fun initializeActionBar() {
        val actionBar = requireView().findViewById<CustomActionBar>(R.id.fragmentWG_customActionBar)
        actionBar.setCustomActionBarListener(object : CustomActionBar.CustomActionBarListener {
            override fun onActionbarClicked(menuItem: CustomActionBar.MenuItem, flatPlanIconClickedParams: Bundle?) {

                // Only the More item has an action; other items are just logged.
                when (menuItem) {
                    CustomActionBar.MenuItem.More -> {
                        openMoreOptions(requireView().findViewById<CustomActionBar>(R.id.fragmentWG_customActionBar).getRightMenuMoreItem())
                    }
                    else -> Log.d(TAG, "Clicked item: $menuItem")
                }
            }
        })
        requireView().findViewById<CustomActionBar>(R.id.fragmentWG_customActionBar).focusTitleView()
    }

    /********
     * UI *
     *******/

    private fun updateUI() {

        // Bus events can arrive while there is no view, and requireView would then throw.
        if (view == null)
            return

        when(currentScreenStatus) {
            // While loading, INVISIBLE keeps the list and search areas laid out. The error and
            // offline branches use GONE so the error panel can take their place.
            SCREEN_STATUS_REQUEST_IN_PROGRESS -> {

                requireView().findViewById<ProgressBar>(R.id.fragmentWG_progressBar).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.fragmentWG_searchConstraintLayout).visibility = View.INVISIBLE
                requireView().findViewById<LinearLayout>(R.id.fragmentWG_recyclerLinearLayout).visibility = View.INVISIBLE
                mCustomExceptionHandlerLayout?.hideContainer()
            }

            SCREEN_STATUS_REQUEST_SUCCESS -> {
                processReceivedData()
            }

            SCREEN_STATUS_ERROR -> {
                // A local copy lets the null check smart-cast. If no error was stored, this branch
                // leaves the screen as it is.
                val errorEvent = errorEventReceived
                if (errorEvent != null) {
                    mCustomExceptionHandlerLayout?.showErrorInline(errorEvent)
                    requireView().findViewById<ProgressBar>(R.id.fragmentWG_progressBar).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.fragmentWG_searchConstraintLayout).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.fragmentWG_recyclerLinearLayout).visibility = View.GONE
                }
            }

            SCREEN_STATUS_OFFLINE -> {
                requireView().findViewById<ProgressBar>(R.id.fragmentWG_progressBar).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.fragmentWG_searchConstraintLayout).visibility = View.GONE
                requireView().findViewById<LinearLayout>(R.id.fragmentWG_recyclerLinearLayout).visibility = View.GONE
                mCustomExceptionHandlerLayout?.showErrorInlineNetworkUnavailable()
            }
        }
    }

    /**
     * Shows the list and search bar and hides the spinner. The search layout is made non-editable,
     * so a tap only forwards to the host; the other search callbacks do nothing.
     */
    private fun processReceivedData() {
        requireView().findViewById<LinearLayout>(R.id.fragmentWG_recyclerLinearLayout).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.fragmentWG_searchConstraintLayout).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.fragmentWG_progressBar).visibility = View.INVISIBLE

        with(requireView().findViewById<CustomSearchLayout>(R.id.fragmentWG_customWGSearchLayout)) {
            setEditable(false)
            contentDescription = getString(R.string.fragmentGuide_contentDescription_searchContainer)
            setCustomWGSearchLayoutListener(object : CustomSearchLayout.CustomWGSearchLayoutListener {
                override fun onSearchLayoutClicked() {
                    mFragmentListener?.onFragmentGuideSearchButtonSelected()
                }
                override fun onSearchRequested(searchTerm: String) {
                }
                override fun onSearchTextChanged(searchTerm: String, textLength: Int) {
                }
                override fun onSearchTextCleared() {
                }
            })
        }

        updateCoursesAdaptor(coursesResponse)
    }


    /**
     * A new adapter is built from the response on every call. A null response leaves the current
     * list untouched.
     */
    private fun updateCoursesAdaptor(coursesResponse: PWCoursesResponse?) {
        coursesResponse?.let {
            mCoursesAdapter = AdapterCourses(
                    WGAssembler.getExpandableCourses(coursesResponse),
                    object : AdapterCourses.GuideCourseAdaptorListener {
                        override fun onBookmarkSelected() {
                            Log.d(TAG, "Bookmarks item selected.")
                            mFragmentListener?.onFragmentGuideOpenBookmarkSelected()
                        }

                        override fun onCourseSelected(courseName: String) {
                            Log.d(TAG, "$courseName selected.")
                        }

                        override fun onLessonSelected(courseName: String, lessonName: String, subLessons: List<PWSubLesson>) {
                            Log.d(TAG, "$lessonName in the $courseName selected.")
                            mFragmentListener?.onFragmentGuideLessonSelected(courseName, lessonName, subLessons)
                            val contentValue = String.format(getString(R.string.analytics_contentValueCourseAndLesson),
                                    courseName, lessonName)
                            EventLogger.getInstance(activity!!)
                                    .pushViewAssetsForLessonEvent(
                                            activity!!,
                                            TAG,
                                            "Writers Guide: Content",
                                            contentValue,
                                            "success"
                                    )
                        }
                    }
            )
            mRecyclerView?.adapter = mCoursesAdapter

            mCoursesAdapter?.setOnGroupExpandCollapseListener(object : GroupExpandCollapseListener{
                override fun onGroupExpanded(group: ExpandableGroup<*>?) {
                    Log.v(TAG, "[onGroupExpanded]:${group?.title}")

                    // Titles are compared. Expanding group B while A is tracked toggles A, so the
                    // groups opened through this listener stay at one.
                    if(mExpandedGroup != null && mExpandedGroup?.title != group?.title) {
                        mCoursesAdapter?.toggleGroup(mExpandedGroup)
                    }
                    mExpandedGroup = group
                }

                override fun onGroupCollapsed(group: ExpandableGroup<*>?) {
                    Log.v(TAG, "[onGroupCollapsed]:${group?.title}")

                    // Only the tracked group clears the field; collapsing some other group keeps
                    // the tracking as it is.
                    if(mExpandedGroup?.title == group?.title) {
                        mExpandedGroup = null
                    }
                }
            })
            // The restored group is a separate object from the adapter's groups. The loop swaps it
            // for the adapter's group with the same title, the last one if several match, and then
            // toggles it to reopen it.
            if(mExpandedGroup != null) {
                mCoursesAdapter?.groups!!.asSequence()
                        .filter { mExpandedGroup?.title == it.title }
                        .forEach {
                            mExpandedGroup = it
                        }
                mCoursesAdapter?.toggleGroup(mExpandedGroup)
            }
        }
    }

    /******************
     * Restful Server *
     *****************/

    private fun callRelevantService() {
        // With no connection, no request is made and the offline panel is shown instead of the
        // spinner.
        if (UiCommon.isNetworkConnected(activity!!)) {
            currentScreenStatus = SCREEN_STATUS_REQUEST_IN_PROGRESS
            updateUI()
            // The result arrives later through onSuccessfulCoursesResponse or
            // onUnSuccessfulResponse below.
            PWWritersGuideService.requestCourses()
        } else {
            currentScreenStatus = SCREEN_STATUS_OFFLINE
            updateUI()
        }
    }


    /********
     * Util *
     *******/

    private fun initUI() {
        activity?.let {
            val constraintLayout = requireView().findViewById<ConstraintLayout>(R.id.fragmentWG_mainConstraintLayout)
            UiCommon.setupSurface(constraintLayout, it)
        }

        // Layout manager, divider and animator are set once per view; the adapter is attached
        // later in updateCoursesAdaptor.
        mRecyclerView = requireView().findViewById<View>(R.id.fragmentWG_coursesRecyclerView) as RecyclerView
        mRecyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mRecyclerView?.addItemDecoration(ExpandableListDividerItemDecoration(context!!, R.drawable.divider_recycler_view))

        val itemAnimator = mRecyclerView?.itemAnimator
        // Change animations are turned off only when the animator is the default type; other
        // animators are left as they are.
        if(itemAnimator is DefaultItemAnimator){
            itemAnimator.supportsChangeAnimations = false
        }

        // Both stay hidden until updateUI draws a status.
        requireView().findViewById<ProgressBar>(R.id.fragmentWG_progressBar).visibility = View.INVISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.fragmentWG_searchConstraintLayout).visibility = View.INVISIBLE

        mCustomExceptionHandlerLayout = requireView().findViewById<View>(R.id.fragmentWG_customExceptionHandlerLayout) as CustomExceptionHandlerLayout
        mCustomExceptionHandlerLayout?.setCustomExceptionHandlerLayoutListener(object : CustomExceptionHandlerLayout.CustomExceptionHandlerLayoutListener {
            // Retry repeats the connectivity check and, when online, the request, with the same
            // status changes as the first call.
            override fun reTry() {
                Log.d(TAG, "FragmentGuide::retry called.")
                callRelevantService()
            }
        })
    }

    /****************************
     * Subscribe to Bus messages *
     ***************************/

    @Subscribe
    fun onSuccessfulCoursesResponse(coursesResponse: PWCoursesResponse) {
        // Stores the response, marks success and clears any stored error before redrawing. If no
        // view exists, updateUI returns early, and the kept response is drawn the next time
        // onViewCreated runs.
        Log.d(TAG, "Successful fragment guide courses Response")
        this.coursesResponse = coursesResponse
        currentScreenStatus = SCREEN_STATUS_REQUEST_SUCCESS
        errorEventReceived = null
        updateUI()
    }

    @Subscribe
    fun onUnSuccessfulResponse(errorEvent: PWErrorEvent) {
        // The elvis operator keeps a missing message from being logged as null.
        val logMessage = "${getString(R.string.dialogCustom_ErrorMessageDefaultText)} ${errorEvent.errorMessage ?: ""}"
        Log.d(TAG, logMessage)
        hideProgressDialog()
        // Every error is logged and hides the progress dialog, but only errorType -43 switches the
        // screen to the error panel; other errors leave the status unchanged.
        if (errorEvent.errorType == -43) {
            currentScreenStatus = SCREEN_STATUS_ERROR
            errorEventReceived = errorEvent
            updateUI()
        }
    }

}
