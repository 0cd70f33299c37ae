package com.melvivik.writer.base.view.fragment.guide

import android.os.Bundle
import android.util.Log
import android.view.View
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.bl.WGAssembler
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.wg.model.PWAsset
import com.melvivik.writer.lib.wg.model.PWAssetsResponse
import com.melvivik.writer.lib.wg.model.PWBookmarkResponse
import com.melvivik.writer.lib.wg.model.PWGuideBaseResponse
import com.melvivik.writer.lib.wg.model.PWLesson
import com.melvivik.writer.lib.wg.model.PWSubLesson
import com.melvivik.writer.lib.wg.net.PWWritersGuideService
import com.squareup.otto.Subscribe

/**
 * FragmentAsset which extend the @FragmentAssetBase, holding the Assets services of a lesson.
 */
class FragmentAsset : FragmentAssetBase() {

    private var courseName: String? = null
    private var lessonName: String? = null
    private var subLessons: ArrayList<PWSubLesson>? = null
    private var assetsResponse: PWGuideBaseResponse? = null

    /**
     * Respond to the ActionBar "Retry" button click
     */
    override fun onRetryClicked() {
        callAssetsService()
    }

    /**
     * Push the screen view event to analytics
     */
    override fun pushAnalytics() {
        // Push the correct screen to analytics
        EventLogger.getInstance(context!!).pushScreenViewEvent(activity!!, tagCurrent, getScreenName())
    }

    /**
     * On a fresh create this fetches; on restore it reuses a non-empty list and refetches only if
     * the list is empty.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Get Intent Vars
        val bundle = arguments
        if (bundle != null) {
            tagCurrent = bundle.getString("param_tag", FragmentAssetBase.TAG_FRAGMENT_ASSETS)

            courseName = bundle.getString(ARG_COURSE_NAME)
            lessonName = bundle.getString(ARG_LESSON_NAME)
            subLessons = bundle.getParcelableArrayList(ARG_SUB_LESSONS)
        }

        // Initialise
        initUI()

        // The options menu is shown only if assets are already present, such as a list kept across
        // a restore.
        val actionBarOptionsMenu = if (getAssets().size > 0) View.VISIBLE else View.INVISIBLE

        // Update Action Bar
        updateCustomActionBarGuide(tagCurrent, courseName, lessonName, actionBarOptionsMenu)

        // Update List if Required
        if (savedInstanceState == null) {
            // No saved state means nothing was loaded yet, so always fetch.
            callAssetsService()
        } else {
            if (getAssets().size > 0) {
                updateUI()
            } else {
                callAssetsService()
            }
        }
    }

    /**
     * Open filter options dialog
     */
    override fun openFilterOptionsDialog() {
        // Filter items are built from subLessons only once and reused on later opens.
        if (filterItems == null) {
            filterItems = WGAssembler.generateFilterItems(subLessons)
        }

        super.openFilterOptionsDialog()
    }

    private fun callAssetsService() {
        // When offline, no request is sent, the status is left unchanged and orientation stays
        // unlocked.
        if (UiCommon.isNetworkConnected(activity!!)) {
            // Network is Connected :-)

            // Show non-blocking loading indication (status 1 = loading)
            currentScreenStatus = SCREEN_STATUS_REQUEST_IN_PROGRESS
            // The loading state is drawn before the request so it shows while the reply is
            // pending.
            updateUI()

            // Get Assets (will be updated async when callback occurs)
            PWWritersGuideService.requestAssets(courseName!!, lessonName!!, WriterApplication.getInstance().smsUserId.toString())

            // Lock Orientation
            fixOrientation()

        } else {
            // Network is Unavailable
            customExceptionHandlerLayout?.showErrorInlineNetworkUnavailable()
        }
    }

    /***********************************************************************************************
     * Activity Callbacks (Otto)
     */
    @Subscribe
    fun onSuccessfulAssetsResponse(assetsResponse: PWAssetsResponse) {
        Log.d(FragmentAssetBase.TAG, "Successful fragment guide assets Response")

        // Update var
        this.assetsResponse = assetsResponse.assetsResponse

        // The list is replaced only when the response is a PWLesson; otherwise the previous assets
        // stay, yet the status still moves to loaded.
        if (assetsResponse.assetsResponse != null && assetsResponse.assetsResponse is PWLesson) {
            val lesson = assetsResponse.assetsResponse as PWLesson
            // This cast requires lesson.assets to be an ArrayList at runtime, or it throws
            // ClassCastException.
            setAssets(lesson.assets as ArrayList<PWAsset>)
        }

        // Set status (2 = loaded)
        currentScreenStatus = SCREEN_STATUS_REQUEST_SUCCESS

        // Update Loading UI
        errorEventReceived = null
        // The stored error is cleared first so updateUI does not show a stale failure next to
        // fresh data.
        updateUI()

        // Update Action Bar
        updateCustomActionBarGuide(tagCurrent, courseName, lessonName, 0)

        // Unlock Orientation
        resetOrientationAfterDelay()
    }

    /**
     * Otto routes by event type, so this handler and the one in FragmentAssetBookmark both receive
     * each PWBookmarkResponse.
     */
    @Subscribe
    fun onSuccessfulBookmarkResponse(bookmarkResponse: PWBookmarkResponse) {
        Log.d(FragmentAssetBase.TAG, "Successful bookmark Response:: ID[" + bookmarkResponse.assetId + "], Status[" + bookmarkResponse.status + "]")
        handleSuccessfulBookmarkResponse(bookmarkResponse)
    }

    @Subscribe
    fun onUnSuccessfulResponse(errorEvent: PWErrorEvent) {
        handleUnsuccessfulResponse(errorEvent)
    }

    companion object {

        private const val ARG_COURSE_NAME = "param_course_name"
        private const val ARG_LESSON_NAME = "param_lesson_name"
        /**
         * These keys must match the ones read in onViewCreated.
         */
        private const val ARG_SUB_LESSONS = "param_sub_lesson_name"

        /**
         * Use this factory method for standalone use.
         *
         * @return A new instance of fragment FragmentAsset.
         */
        fun newInstance(): FragmentAsset {
            return FragmentAsset()
        }

        /**
         * Use this factory method to create a new instance of
         * this fragment which usually means to
         * initiate the fragment using these arguments.
         *
         * @param tag            fragment tag.
         * @param courseName     course name.
         * @param lessonName     lesson name.
         * @param subLessons     sub-lessons.
         * @return A new instance of fragment FragmentAsset.
         */
        fun newInstance(tag: String, courseName: String, lessonName: String, subLessons: List<PWSubLesson>): FragmentAsset {
            // courseName and lessonName are asserted non-null when assets are requested, so
            // callers that fetch need this factory.
            val fragment = FragmentAsset()

            val args = Bundle()
            // This literal key is read back in onViewCreated, which falls back to
            // TAG_FRAGMENT_ASSETS when it is absent.
            args.putString("param_tag", tag)
            args.putString(ARG_COURSE_NAME, courseName)
            args.putString(ARG_LESSON_NAME, lessonName)
            // subLessons is copied into an ArrayList for the bundle.
            args.putParcelableArrayList(ARG_SUB_LESSONS, ArrayList(subLessons))
            fragment.arguments = args

            return fragment
        }
    }
}
