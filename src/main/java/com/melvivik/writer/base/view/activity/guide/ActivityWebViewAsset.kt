/*
 * Shows a writing-guide asset in the shared web view screen and lets the user add or remove a
 * bookmark on it through an event bus. The asset comes from the saved state or the launching
 * intent. The bookmark button starts a request on PWWritersGuideService, and the results come back
 * as @Subscribe callbacks, which arrive only while the screen is registered with BusManager
 * between onCreate and onDestroy. Adding first fetches the user's bookmark list so a cap can be
 * checked, while removing calls the remove request directly. Orientation is locked while a request
 * is pending and unlocked 500 ms after each callback.
 */
package com.melvivik.writer.base.view.activity.guide

import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.view.activity.ActivityWebViewCommon
import com.melvivik.writer.base.view.dialog.DialogCustomAlert
import com.melvivik.writer.base.view.fragment.FragmentBase
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.wg.model.PWAsset
import com.melvivik.writer.lib.wg.model.PWBookmarkRequest
import com.melvivik.writer.lib.wg.model.PWBookmarkResponse
import com.melvivik.writer.lib.wg.model.PWBookmarksResponse
import com.melvivik.writer.lib.wg.model.PWContentType
import com.melvivik.writer.lib.wg.net.PWWritersGuideService
import com.squareup.otto.Subscribe

class ActivityWebViewAsset : ActivityWebViewCommon() {

    companion object {
        val TAG: String = ActivityWebViewAsset::class.java.simpleName

        /**
         * Checked in onSuccessfulGetBookmarkResponse: a count of 99 lets the add go ahead, while
         * 100 or more shows the limit alert instead.
         */
        const val MAX_BOOKMARKS = 100
        /**
         * The same key is used for the launching intent extra and for the saved instance state
         * bundle.
         */
        const val EXTRA_SELECTED_ASSET = "extra_selected_asset"
    }

    /**
     * Stays null if neither the saved state nor the intent supplied it. Its isBookmarked flag is
     * changed in place on a successful response and decides which icon is shown.
     */
    private var selectedAsset: PWAsset? = null

    private var assetsResponse: PWBookmarksResponse? = null
    private var bookmarkCount: Int? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Saved state is checked before the intent, so a recreated screen keeps the parcelled
        // asset together with any bookmark flag it had when it was saved.
        if (savedInstanceState != null) {
            selectedAsset = savedInstanceState.getParcelable(EXTRA_SELECTED_ASSET)

            // Only the content type key "Purdue OWL" sets the flag; a missing asset, content type
            // or key gives false.
            val isShowWGContent = (selectedAsset?.contentType?.key == "Purdue OWL")
            this.isShowWGContent = isShowWGContent

        } else if (intent != null && intent.extras != null) {
            selectedAsset = intent.extras?.getParcelable(EXTRA_SELECTED_ASSET)

            val isShowWGContent = (selectedAsset?.contentType?.key == "Purdue OWL")
            this.isShowWGContent = isShowWGContent
        }

        // Must stay paired with the unregister in onDestroy; the subscriber methods below receive
        // nothing while the screen is unregistered.
        BusManager.register(this)

        initUI()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable(EXTRA_SELECTED_ASSET, selectedAsset)
        super.onSaveInstanceState(outState)
    }

    override fun onDestroy() {
        super.onDestroy()
        BusManager.unregister(this)
    }

    private fun initUI() {
        // The close text replaces the back arrow. The bookmark button starts hidden and the
        // spinner visible until toggleBookmarkIcon at the end of initUI sets the icon and reverses
        // both.
        findViewById<ImageView>(R.id.imageView_back).visibility = View.GONE
        findViewById<TextView>(R.id.textView_close).visibility = View.VISIBLE
        if (BlCommon.isAccessibilityEnabled(context)) {
            findViewById<TextView>(R.id.textView_close).contentDescription = getString(R.string.contentDescription_navigateToResultList)
        }
        findViewById<ImageView>(R.id.imageButton_bookmark).visibility = View.GONE
        findViewById<ProgressBar>(R.id.progressbar_processing).indeterminateDrawable.setColorFilter(ContextCompat.getColor(this, R.color.black), PorterDuff.Mode.MULTIPLY)
        findViewById<ProgressBar>(R.id.progressbar_processing).visibility = View.VISIBLE

        // finish() is called first; with accessibility on, the announcement that the result list
        // was reached is posted 1200 ms later rather than sent at once.
        findViewById<TextView>(R.id.textView_close).setOnClickListener {
            finish()
            if (BlCommon.isAccessibilityEnabled(context)) {
                Handler().postDelayed({
                    val accessibilityManager: AccessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
                    val event = AccessibilityEvent.obtain()
                    event.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
                    event.className = javaClass.name
                    event.packageName = context.packageName
                    event.text.add(resources.getText(R.string.contentDescription_navigatedToResultList))
                    accessibilityManager.sendAccessibilityEvent(event)
                }, 1200L)
            }
        }

        // Hiding the button blocks a second tap while a request is pending; toggleBookmarkIcon or
        // the limit branch shows it again.
        findViewById<ImageView>(R.id.imageButton_bookmark).setOnClickListener {view ->
            view.visibility = View.GONE
            handleBookmarking()
        }

        toggleBookmarkIcon(selectedAsset?.isBookmarked ?: false)
    }

    /**
     * Besides matching the icon and its content description to the given state, it hides the
     * spinner and shows the button, so calling it ends the pending-request look.
     */
    private fun toggleBookmarkIcon(isBookmarked: Boolean) {
        if (isBookmarked) {
            findViewById<ImageView>(R.id.imageButton_bookmark).setImageResource(R.drawable.ic_wg_bookmark_selected_yellow)
            findViewById<ImageView>(R.id.imageButton_bookmark).contentDescription = getString(R.string.activityWebViewCommon_contentDescription_imageButtonBookmark__removeBookmark)
        } else {
            findViewById<ImageView>(R.id.imageButton_bookmark).setImageResource(R.drawable.ic_wg_bookmark_unselected)
            findViewById<ImageView>(R.id.imageButton_bookmark).contentDescription = getString(R.string.activityWebViewCommon_contentDescription_imageButtonBookmark__addBookmark)
        }
        findViewById<ProgressBar>(R.id.progressbar_processing).visibility = View.GONE
        findViewById<ImageView>(R.id.imageButton_bookmark).visibility = View.VISIBLE
    }

    /**
     * Orientation is locked because a rotation would recreate the activity, unregistering it from
     * the bus in onDestroy, so the pending response could be missed.
     */
    private fun handleBookmarking() {
        findViewById<ProgressBar>(R.id.progressbar_processing).visibility = View.VISIBLE

        fixOrientation()

        // Removal is a single request. Adding starts with the bookmark list request, and the add
        // itself is sent from onSuccessfulGetBookmarkResponse once the count is known.
        if (selectedAsset?.isBookmarked == true) {
            selectedAsset?.apply {
                PWWritersGuideService.removeBookmark(PWBookmarkRequest(this.id.toString(), WriterApplication.instance.smsUserId.toString()))
            }
        } else {
            PWWritersGuideService.requestBookmarks(WriterApplication.instance.smsUserId.toString())
        }
    }

    @Subscribe
    fun onSuccessfulGetBookmarkResponse(assetsResponse: PWBookmarksResponse) {
        this.assetsResponse = assetsResponse

        // The count is taken from the response's nested assetsResponse. At or over the cap, the
        // spinner is hidden and the button shown by hand here, because toggleBookmarkIcon is not
        // called on this path.
        bookmarkCount = assetsResponse.assetsResponse.count
        if (bookmarkCount!! < MAX_BOOKMARKS) {
            PWWritersGuideService.addBookmark(PWBookmarkRequest(selectedAsset?.id.toString(), WriterApplication.instance.smsUserId.toString()))
        } else {
            findViewById<ProgressBar>(R.id.progressbar_processing).visibility = View.GONE
            DialogCustomAlert.show(supportFragmentManager, getString(R.string.dialogAddBookmarks_alertTitle), getString(R.string.dialogAddBookmarks_alertMessage))
            findViewById<ImageView>(R.id.imageButton_bookmark).visibility = View.VISIBLE
            resetOrientationAfterDelay()
        }
    }

    @Subscribe
    fun onSuccessfulBookmarkResponse(bookmarkResponse: PWBookmarkResponse) {
        Log.d(TAG, "Successful bookmark Response:: ID[${bookmarkResponse.assetId}], Status[${bookmarkResponse.status}")

        // Responses for another asset id leave the flag and analytics alone, but the icon refresh
        // and the orientation unlock below still run.
        if (selectedAsset != null && selectedAsset?.id == bookmarkResponse.assetId.toInt()) {

            val assetTitle: String = selectedAsset?.title ?: ""
            val contentTypeKey: String = selectedAsset?.contentType?.key ?: ""

            val eventAction: String
            // Status 1 marks the asset bookmarked; any other status value is treated as a removal.
            if (bookmarkResponse.status == 1) {
                selectedAsset?.isBookmarked = true

                if (BlCommon.isAccessibilityEnabled(this)) {
                    BlCommon.announceForAccessibility(this, getString(R.string.fragmentAssets_bookmarkAdded))
                }

                eventAction = "add_bookmark"
            } else {
                selectedAsset?.isBookmarked = false

                if (BlCommon.isAccessibilityEnabled(this)) {
                    BlCommon.announceForAccessibility(this, getString(R.string.fragmentAssets_bookmarkRemoved))
                }

                eventAction = "remove_bookmark"
            }

            // create an event object
            val event = EventLogger.GTMEvent.Builder(this, TAG, eventAction, getScreenName(), "success").apply {
                setContentValue(assetTitle)
                setSecondaryContentValue(contentTypeKey.toLowerCase())
            }.build()

            // fire the event
            EventLogger.getInstance(this).pushEvent(event)
        }

        // Runs for every response, matching or not, and restores the button that the click hid.
        toggleBookmarkIcon(selectedAsset?.isBookmarked ?: false)

        resetOrientationAfterDelay()
    }

    @Subscribe
    fun onUnSuccessfulResponse(errorEvent: PWErrorEvent) {
        // Only add and remove failures are sent to analytics. eventAction stays "add_bookmark"
        // unless the -48 branch changes it.
        var logEvent = false

        findViewById<ProgressBar>(R.id.progressbar_processing).visibility = View.GONE
        var eventAction = "add_bookmark"

        // Error types other than the three below only hide the spinner and unlock orientation, so
        // the button stays hidden.
        when (errorEvent.errorType) {
            // removing the bookmark failed
            -48 -> {
                logEvent = true
                eventAction = "remove_bookmark"
                UiCommon.showSnackBar(
                    findViewById<LinearLayout>(R.id.linearLayout_container),
                    getString(R.string.activityWebViewAsset_removeFromBookmarksFail_errorMessage)
                )
                // The flag was not changed, so the icon goes back to the state the asset had
                // before the tap.
                toggleBookmarkIcon(selectedAsset?.isBookmarked ?: false)
            }
            // adding the bookmark failed
            -47 -> {
                logEvent = true
                UiCommon.showSnackBar(
                    findViewById<LinearLayout>(R.id.linearLayout_container),
                    getString(R.string.activityWebViewAsset_addToBookmarkFail_errorMessage)
                )
                toggleBookmarkIcon(selectedAsset?.isBookmarked ?: false)
            }
            // loading the bookmark status failed
            -46 -> {
                UiCommon.showSnackBar(
                    findViewById<LinearLayout>(R.id.linearLayout_container),
                    getString(R.string.activityWebViewAsset_bookmarkStatusLoadingFail_errorMessage)
                )
                toggleBookmarkIcon(selectedAsset?.isBookmarked ?: false)
            }
        }

        if (logEvent) {
            // Fills the analytics debug template with the error code, message and description, in
            // that order.
            val debugMessage = String.format(
                getString(R.string.analytics_debugMessageError),
                errorEvent.errorCode,
                errorEvent.errorMessage,
                errorEvent.errorDescription
            )

            // create an event object
            val event = EventLogger.GTMEvent.Builder(this, TAG, eventAction, getScreenName(), "failure").apply {
                setDebugMessage(debugMessage)
            }.build()

            // fire the event
            EventLogger.getInstance(this).pushEvent(event)
        }

        // Runs for every error type, including those not handled above.
        resetOrientationAfterDelay()
    }

    /**
     * LOCKED keeps whatever orientation is current. A failure is only logged, and the request goes
     * ahead unlocked.
     */
    private fun fixOrientation() {
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        } catch (e: Exception) {
            Log.d(FragmentBase.TAG, "Exception Occurred:" + e.message)
        }
    }

    /**
     * UNSPECIFIED hands the orientation choice back to the system; a failure is only logged.
     */
    private fun resetOrientation() {
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        } catch (e: Exception) {
            Log.d(FragmentBase.TAG, "Exception Occurred:" + e.message)
        }
    }

    /**
     * Each bookmark callback ends here, so the screen can rotate again 500 ms after the outcome is
     * shown.
     */
    private fun resetOrientationAfterDelay() {
        Handler().postDelayed({
            resetOrientation()
        }, 500)
    }

    /**
     * Quiz and example assets get their own names; every other content type, including none, falls
     * back to the text name.
     */
    private fun getScreenName(): String {
        var screenName = "Writers Guide: Asset Text"
        if (selectedAsset?.contentType != null) {
            when (selectedAsset?.contentType) {
                PWContentType.QUIZ -> screenName = "Writers Guide: Asset Quiz"
                PWContentType.EXAMPLE -> screenName = "Writers Guide: Asset Example"
                else -> {}
            }
        }
        return screenName
    }

}
