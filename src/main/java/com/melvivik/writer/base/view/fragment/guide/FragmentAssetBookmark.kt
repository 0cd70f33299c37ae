package com.melvivik.writer.base.view.fragment.guide

import android.os.Bundle
import android.util.Log
import android.view.View
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.wg.model.PWAsset
import com.melvivik.writer.lib.wg.model.PWBookmarkResponse
import com.melvivik.writer.lib.wg.model.PWBookmarksResponse
import com.melvivik.writer.lib.wg.net.PWWritersGuideService
import com.squareup.otto.Subscribe

/**
 * Bookmarked Assets
 */
class FragmentAssetBookmark : FragmentAssetBase() {

    private var bookmarkedAssetsResponse: PWBookmarksResponse? = null

    /**
     * Respond to the ActionBar "Retry" button click
     */
    override fun onRetryClicked() {
        callRequestBookmarkedAssetsService()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Set Tag
        tagCurrent = FragmentAssetBase.TAG_FRAGMENT_ASSETS_BOOKMARKS

        // Update Action Bar
        val actionBarOptionsMenu = if (getAssets().size > 0) View.VISIBLE else View.INVISIBLE

        // The menu is visible only when assets survived a restore; on a first create the list is
        // refreshed when the reply arrives.
        updateCustomActionBarGuide(tagCurrent, getString(R.string.fragmentGuideLabel), getString(R.string.fragmentWritersGuide_Bookmarks), actionBarOptionsMenu)

        // Initialise
        initUI()

        // Update List if Required
        if (savedInstanceState == null) {
            // The default sort is applied only when fetching; a restored non-empty list keeps its
            // current sortBy.
            sortBy = 705 // Set default sort
            callRequestBookmarkedAssetsService()
        } else {
            if (getAssets().size > 0) {
                updateUI()
            } else {
                sortBy = 705 // Set default sort
                callRequestBookmarkedAssetsService()
            }
        }
    }

    /***********************************************************************************************
     * Service Call Methods
     */
    private fun callRequestBookmarkedAssetsService() {
        // When offline, the inline error is shown and the status and orientation are left as they
        // were.
        if (UiCommon.isNetworkConnected(activity!!)) {
            // Network is Connected :-)

            // Show non-blocking loading indication (status 1 = loading)
            currentScreenStatus = SCREEN_STATUS_REQUEST_IN_PROGRESS
            // The loading state is drawn before the request so it shows while the reply is
            // pending.
            updateUI()

            // Get Assets (will be updated async when callback occurs)
            PWWritersGuideService.requestBookmarks(WriterApplication.getInstance().smsUserId.toString())

            // Lock Orientation
            fixOrientation()

        } else {
            // Network is unavailable :-(
            customExceptionHandlerLayout?.showErrorInlineNetworkUnavailable()
        }
    }

    /***********************************************************************************************
     * Activity Callbacks (Otto)
     */
    @Subscribe
    fun onSuccessfulBookmarkedAssetResponse(assetsResponse: PWBookmarksResponse) {
        Log.d(TAG, "Successful fragment guide bookmarked assets Response")

        this.bookmarkedAssetsResponse = assetsResponse

        // The whole list is replaced by the server result; the cast requires an ArrayList at
        // runtime.
        setAssets(assetsResponse.assetsResponse.assets as ArrayList<PWAsset>)

        // Set status (2 = loaded)
        currentScreenStatus = SCREEN_STATUS_REQUEST_SUCCESS

        // Update Loading UI
        errorEventReceived = null
        // The error is cleared first so a stale failure is not redrawn over the new list.
        updateUI()

        // Update Action Bar
        if (getAssets().size == 0) {
            // An empty bookmark list removes the menu entirely with GONE, so it takes no layout
            // space.
            updateCustomActionBarGuide(tagCurrent, getString(R.string.fragmentGuideLabel), getString(R.string.fragmentWritersGuide_Bookmarks), View.GONE)
        } else {
            updateCustomActionBarGuide(tagCurrent, getString(R.string.fragmentGuideLabel), getString(R.string.fragmentWritersGuide_Bookmarks), View.VISIBLE)
        }

        // Unlock Orientation
        resetOrientationAfterDelay()
    }

    /**
     * Otto routes by event type, so FragmentAsset's handler also receives each PWBookmarkResponse.
     */
    @Subscribe
    fun onSuccessfulBookmarkResponse(bookmarkResponse: PWBookmarkResponse) {
        Log.d(TAG, "Successful bookmark Response:: ID[" + bookmarkResponse.assetId + "], Status[" + bookmarkResponse.status + "]")
        handleSuccessfulBookmarkResponse(bookmarkResponse)
    }

    @Subscribe
    fun onUnSuccessfulResponse(errorEvent: PWErrorEvent) {
        // Show UI indication of an unsuccessful update
        handleUnsuccessfulResponse(errorEvent)
    }

    override fun pushAnalytics() {
        // Push the correct screen to analytics
        EventLogger.getInstance(context!!).pushScreenViewEvent(activity!!, tagCurrent, "Writers Guide: Bookmark Assets")
    }

    companion object {
        /**
         * This shadows FragmentAssetBase.TAG, so this class logs under its own simple name.
         */
        val TAG: String = FragmentAssetBookmark::class.java.simpleName

        /**
         * Use this factory method to create a new instance of
         * this fragment.
         *
         * @return A new instance of fragment FragmentAssetBookmark.
         */
        fun newInstance(): FragmentAssetBookmark {
            return FragmentAssetBookmark()
        }
    }
}
