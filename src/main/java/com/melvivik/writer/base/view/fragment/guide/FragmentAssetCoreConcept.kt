/*
 * Shows one core-concept asset. It reads its launch arguments, sets the action bar titles, then
 * asks a static service for the asset by id. The asset does not come back as a return value; it
 * arrives later through Otto-subscribed methods. The fetch sets an in-progress status, redraws and
 * calls fixOrientation. The success handler stores the response, passes the child assets sorted by
 * content-type order to setAssets, marks success, redraws and calls resetOrientationAfterDelay.
 * Bookmark and error events go to base-class handlers.
 */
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
import com.melvivik.writer.lib.wg.model.PWContentType
import com.melvivik.writer.lib.wg.net.PWWritersGuideService
import com.squareup.otto.Subscribe

class FragmentAssetCoreConcept : FragmentAssetBase() {

    /**
     * Stays -1 only when there are no arguments; Bundle.getInt gives 0 for a missing key.
     */
    private var assetId: Int = -1

    private var tagPrevious: String = ""
    private var assetName: String? = null
    private var lessonName: String? = null
    private var assetResponse: PWAsset? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        tagCurrent = FragmentAssetBase.TAG_FRAGMENT_ASSETS_CORE_CONCEPTS
        arguments?.let {
            // Keeps the empty default when the key is absent or holds null.
            tagPrevious = it.getString(ARG_TAG_PREVIOUS) ?: tagPrevious
            assetId = it.getInt(ARG_ASSET_ID)
            assetName = it.getString(ARG_ASSET_NAME)
            lessonName = it.getString(ARG_LESSON_NAME)
        }

        // Opened from bookmarks, the parent title is the bookmarks string; otherwise it is the
        // lesson name, which may be null.
        val titleParent: String? = if (tagPrevious == FragmentAssetBase.TAG_FRAGMENT_ASSETS_BOOKMARKS) {
            getString(R.string.fragmentWritersGuide_Bookmarks)
        } else {
            lessonName
        }

        updateCustomActionBarGuide(tagCurrent, titleParent, assetName)

        initUI()

        // A first creation, or a recreation with no asset held, fetches the asset. Otherwise the
        // request is not repeated and the screen is redrawn from the fields this instance already holds.
        if (savedInstanceState == null || assetResponse == null)
            callAssetByIdService()
        else
            updateUI()
    }


    /**
     * Base fragment overridden methods
     */
    override fun onRetryClicked() {
        callAssetByIdService()
    }

    override fun pushAnalytics() {
        // Needs the fragment to be attached, since both context and activity are force-unwrapped.
        val eventLogger = EventLogger.getInstance(context!!)
        eventLogger.pushScreenViewEvent(activity!!, tagCurrent, getScreenName())
    }


    /**
     * Service Methods
     */
    private fun callAssetByIdService() {
        // Without network no request is made and the status is left as it was; onRetryClicked runs
        // this check again.
        if (UiCommon.isNetworkConnected(activity!!)) {
            // 1: loading
            currentScreenStatus = SCREEN_STATUS_REQUEST_IN_PROGRESS
            updateUI()

            // Both ids are sent as strings; the user id comes from the application instance.
            PWWritersGuideService.requestAssetById(assetId.toString(), WriterApplication.getInstance().smsUserId.toString())
            fixOrientation()
        } else
            customExceptionHandlerLayout?.showErrorInlineNetworkUnavailable()
    }


    /**
     * Otto Events Receiving
     */
    @Subscribe
    fun onSuccessfulAssetByIdResponse(assetResponse: PWAsset) {
        Log.d(TAG, "Successful fragment guide assets Response")

        this.assetResponse = assetResponse

        // Only a core-concept response with a non-null child list replaces the shown assets; any
        // other type still reaches the success status below.
        if (this.assetResponse?.contentType == PWContentType.CORE_CONCEPT) {
            if (this.assetResponse?.assets != null) {
                val sortedAssets = ArrayList<PWAsset>()

                val assets = assetResponse.assets
                if (assets != null && assets.isNotEmpty()) {
                    // Children with orders 3, 1 and 2 are passed on as 1, 2, 3. Every child must
                    // carry a content type, because a null one throws here.
                    sortedAssets.addAll(assets.sortedBy { it.contentType!!.order() })
                }

                setAssets(sortedAssets)
            }
        }

        // 2: success
        currentScreenStatus = SCREEN_STATUS_REQUEST_SUCCESS

        // Clears the stored error so later redraws do not show an earlier failure.
        errorEventReceived = null

        updateUI()
        resetOrientationAfterDelay()
    }

    @Subscribe
    fun onSuccessfulBookmarkResponse(bookmarkResponse: PWBookmarkResponse) {
        Log.d(TAG, "Successful bookmark Response:: ID[" + bookmarkResponse.assetId + "], Status[" + bookmarkResponse.status + "]")
        handleSuccessfulBookmarkResponse(bookmarkResponse)
    }

    @Subscribe
    fun onUnSuccessfulResponse(errorEvent: PWErrorEvent) {
        handleUnsuccessfulResponse(errorEvent)
    }


    /**
     * Class Companion
     */
    companion object {
        private const val ARG_TAG_PREVIOUS = "param_tag_previous"
        private const val ARG_ASSET_ID = "param_asset_id"
        private const val ARG_ASSET_NAME = "param_asset_name"
        private const val ARG_LESSON_NAME = "param_lesson_name"

        /**
         * Leaves the arguments null, so assetId stays -1 and tagPrevious stays empty.
         */
        fun newInstance() = FragmentAssetCoreConcept()

        /**
         * The lesson name may be null, which makes the parent title null unless the caller came
         * from bookmarks.
         */
        fun newInstance(tagPrevious: String, assetId: Int, assetName: String, lessonName: String?) = FragmentAssetCoreConcept().apply {
            this.arguments = Bundle().apply {
                putString(ARG_TAG_PREVIOUS, tagPrevious)
                putInt(ARG_ASSET_ID, assetId)
                putString(ARG_ASSET_NAME, assetName)
                putString(ARG_LESSON_NAME, lessonName)
            }
        }
    }
}
