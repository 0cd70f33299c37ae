/*
 * Runs a free-text asset search screen with as-you-type suggestions, sending requests through
 * PWWritersGuideService and taking replies as Otto events in the @Subscribe methods. Typing calls
 * callAssetSearchSuggestionService; its reply rebuilds the suggestions list, and tapping an entry,
 * or submitting the bar, sets searchTerm and calls callAssetSearchService. The reply to that
 * search sets the inherited currentScreenStatus, which updateUI then renders. Screen orientation
 * is locked before each request and unlocked after a delay once a reply arrives or the device is
 * offline.
 */
package com.melvivik.writer.base.view.fragment.guide

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.adapter.wg.AdapterSearchSuggestions
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.DividerItemDecoration
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.guide.CustomSearchLayout
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.wg.model.PWAsset
import com.melvivik.writer.lib.wg.model.PWBookmarkResponse
import com.melvivik.writer.lib.wg.model.PWSearchAssetsResponse
import com.melvivik.writer.lib.wg.model.PWSearchSuggestionsResponse
import com.melvivik.writer.lib.wg.net.PWWritersGuideService
import com.squareup.otto.Subscribe

class FragmentAssetSearch : FragmentAssetBase(), CustomSearchLayout.CustomWGSearchLayoutListener {

    /**
     * Latest suggestions reply, written to the saved state so the list can be rebuilt after
     * recreation; set to null when a full search starts so that stale suggestions are not
     * restored.
     */
    private var searchSuggestionsResponse: PWSearchSuggestionsResponse? = null
    /**
     * Term used by callAssetSearchService; set on submit, on a suggestion tap or by requestSearch,
     * and emptied when the bar is cleared.
     */
    private var searchTerm = ""
    private var assetsResponse: PWSearchAssetsResponse? = null
    /**
     * Replaced whenever a suggestions reply carries a non-null asset list; cleared and set to null
     * in searchTextCleared.
     */
    private var mSearchSuggestionsAdapter: AdapterSearchSuggestions? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tag must be set before the action bar is built, because the bar receives tagCurrent.
        tagCurrent = TAG_FRAGMENT_ASSETS_SEARCH_RESULT
        // The last argument shows the bar's extra view only when the status is 2 and assets are
        // already held; otherwise it is GONE.
        updateCustomActionBarGuideWithSearchBar(
            tagCurrent,
            "",
            this,
            searchTerm,
            if (currentScreenStatus == 2 && getAssets().size > 0) View.VISIBLE else View.GONE
        )
        initUI()
        updateUI()

        UiCommon.setupSurface(requireView().findViewById<ConstraintLayout>(R.id.fragmentAssetBase_mainConstraintLayout), activity!!)

        // The saved suggestions are reloaded, but the list is rebuilt only when the status is 4 at
        // this point and a reply was saved.
        if (savedInstanceState != null) {
            searchSuggestionsResponse =
                savedInstanceState.getParcelable(EXTRA_KEY_SEARCH_SUGGESTION_RESPONSE)
            if (currentScreenStatus == 4 && searchSuggestionsResponse != null) {
                updateSearchSuggestionsAdaptor(
                    searchSuggestionsResponse!!.searchTerm,
                    searchSuggestionsResponse!!.searchSuggestions.assets as ArrayList<PWAsset>,
                    searchSuggestionsResponse!!.searchSuggestions.searchHistory
                )
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores null when no suggestions reply is held, for example after a full search has
        // started.
        outState.putParcelable(EXTRA_KEY_SEARCH_SUGGESTION_RESPONSE, searchSuggestionsResponse)
        super.onSaveInstanceState(outState)
    }

    override fun pushAnalytics() {
        EventLogger.getInstance(context!!).pushScreenViewEvent(activity!!, tagCurrent, getScreenName())
    }

    override fun onRetryClicked() {
        callAssetSearchService()
    }

    /**
     * When online, it marks the request as in progress, drops held suggestions and refreshes the
     * UI before sending. The reply comes back through onSuccessfulAssetSearchResponse or
     * onUnSuccessfulResponse. When offline, no reply will come, so the UI is reset, the bar's
     * extra view hidden, the inline error shown and the orientation unlocked here.
     */
    private fun callAssetSearchService() {
        fixOrientation()
        if (UiCommon.isNetworkConnected(activity!!)) {
            currentScreenStatus = SCREEN_STATUS_REQUEST_IN_PROGRESS
            searchSuggestionsResponse = null
            updateUI()
            PWWritersGuideService.searchAssets(
                searchTerm,
                ArrayList(),
                WriterApplication.getInstance().smsUserId.toString()
            )
        } else {
            resetUI()
            updateCustomActionBarGuideWithSearchBar(tagCurrent, "", this, searchTerm, View.GONE)
            customExceptionHandlerLayout?.showErrorInlineNetworkUnavailable(false)
            resetOrientationAfterDelay()
        }
    }

    private fun callAssetSearchSuggestionService(searchTerm: String) {
        // Suggestions are requested only when the status is 0, 4, 2, 6 or 5; any other status,
        // including 1, makes this call do nothing.
        if (currentScreenStatus != 1
            && (currentScreenStatus == 0
                    || currentScreenStatus == 4
                    || currentScreenStatus == 2
                    || currentScreenStatus == 6
                    || currentScreenStatus == 5)
        ) {
            fixOrientation()
            if (UiCommon.isNetworkConnected(activity!!)) {
                currentScreenStatus = SCREEN_STATUS_SUGGESTIONS
                updateUI()
                PWWritersGuideService.requestSearchSuggestions(searchTerm, SEARCH_SUGGESTIONS_COUNT)
            } else {
                // Offline: the visible suggestions are emptied, but the adapter is kept.
                mSearchSuggestionsAdapter?.clear()
                customExceptionHandlerLayout?.showErrorInlineNetworkUnavailable(false)
                resetOrientationAfterDelay()
            }
        }
    }

    /**
     * When assets is null, no new adapter is built, and whatever adapter was held before is
     * attached again.
     */
    private fun updateSearchSuggestionsAdaptor(
        searchTerm: String,
        assets: ArrayList<PWAsset>?,
        searchHistory: List<String>?
    ) {
        if (assets != null) {
            // Both tap handlers end in setSearchTerm, so a history entry and a suggested asset
            // both start a full search.
            val listener = object : AdapterSearchSuggestions.SearchSuggestionsAdaptorListener {
                override fun onSearchHistoryItemClicked(historyItem: String) {
                    Log.d(TAG, "Selected search suggested term is $historyItem.")
                    setSearchTerm(historyItem)
                }

                override fun onSearchSuggestionItemClicked(suggestionItem: PWAsset) {
                    Log.d(
                        TAG,
                        "Selected search suggestion is " + suggestionItem.title + ". Asset Type["
                                + suggestionItem.contentType + "]."
                    )
                    // A suggestion with a null title searches for an empty term.
                    setSearchTerm(suggestionItem.title ?: "")
                }

                private fun setSearchTerm(searchTerm: String) {
                    // The qualified this is needed because the parameter has the same name as the
                    // fragment field.
                    this@FragmentAssetSearch.searchTerm = searchTerm
                    searchSuggestionsResponse = null
                    callAssetSearchService()
                    UiCommon.hideSoftKeyboard(activity!!)
                    updateCustomSearchBar(searchTerm)
                }
            }
            mSearchSuggestionsAdapter = AdapterSearchSuggestions(
                searchTerm, assets, searchHistory, listener
            )
        }
        mRecyclerView?.adapter = mSearchSuggestionsAdapter
        // Decorations of the util DividerItemDecoration type are removed; afterwards the adapter's
        // own nested divider is added at the end of this method.
        try {
            val itemDecorationCount = mRecyclerView?.itemDecorationCount ?: 0
            if (itemDecorationCount > 0) {
                var itemDecor: RecyclerView.ItemDecoration?
                var i = 0
                while (i < itemDecorationCount) {
                    itemDecor = mRecyclerView?.getItemDecorationAt(i)
                    if (itemDecor is DividerItemDecoration) {
                        mRecyclerView?.removeItemDecorationAt(i)
                    }
                    i++
                }
            }
        } catch (e: Exception) {
            Log.d(
                TAG,
                "[FragmentAssetSearch:updateSearchSuggestionsAdaptor]Exception Occurred: " + e.message
            )
        }
        mRecyclerView?.addItemDecoration(AdapterSearchSuggestions.DividerItemDecoration(context!!))
    }

    @Subscribe
    fun onSuccessfulAssetSearchResponse(assetsResponse: PWSearchAssetsResponse) {
        Log.d(TAG, "Successful fragment guide assets search Response")
        this.assetsResponse = assetsResponse
        this.assetsResponse?.let { assetsResponse ->
            if (assetsResponse.assets != null && assetsResponse.assets!!.isNotEmpty()) {
                this@FragmentAssetSearch.setAssets(assetsResponse.assets as ArrayList<PWAsset>)
                currentScreenStatus = SCREEN_STATUS_REQUEST_SUCCESS
                errorEventReceived = null
            } else if (assetsResponse.suggestions != null && assetsResponse.suggestions!!.isNotEmpty()) {
                this@FragmentAssetSearch.suggestedAssets = assetsResponse.suggestedAssets as ArrayList<PWAsset>?
                this@FragmentAssetSearch.searchSuggestions = assetsResponse.suggestions as ArrayList<String>?
                currentScreenStatus = SCREEN_STATUS_NO_RESULTS_WITH_SUGGESTIONS
                errorEventReceived = null
            } else {
                currentScreenStatus = SCREEN_STATUS_ERROR_SEARCH_ASSETS
                errorEventReceived = null
            }
        }

        updateUI()
        // The bar's extra view is shown only when getAssets() holds at least one item after this
        // reply.
        if (getAssets().size == 0) updateCustomActionBarGuideWithSearchBar(
            tagCurrent,
            "",
            this,
            searchTerm,
            View.GONE
        ) else updateCustomActionBarGuideWithSearchBar(
            tagCurrent,
            "",
            this,
            searchTerm,
            View.VISIBLE
        )
        // Logged with "success" for every reply that reaches this handler, including the
        // no-results and error branches.
        EventLogger.getInstance(context!!).pushSearchWritersGuideEvent(
            activity!!,
            tagCurrent,
            "Writers Guide: Search Assets",
            searchTerm,
            "success"
        )
        resetOrientationAfterDelay()
    }

    @Subscribe
    fun onSuccessfulSearchSuggestionsResponse(searchSuggestionsResponse: PWSearchSuggestionsResponse) {
        Log.d(TAG, "Successful fragment guide search suggestion Response")
        currentScreenStatus = SCREEN_STATUS_SUGGESTIONS
        errorEventReceived = null
        updateUI()
        this.searchSuggestionsResponse = searchSuggestionsResponse
        updateSearchSuggestionsAdaptor(
            searchSuggestionsResponse.searchTerm,
            searchSuggestionsResponse.searchSuggestions.assets as ArrayList<PWAsset>,
            searchSuggestionsResponse.searchSuggestions.searchHistory
        )
        resetOrientationAfterDelay()
    }

    @Subscribe
    fun onSuccessfulBookmarkResponse(bookmarkResponse: PWBookmarkResponse) {
        Log.d(
            TAG, "Successful bookmark Response:: ID["
                    + bookmarkResponse.assetId
                    + "], Status["
                    + bookmarkResponse.status
                    + "]"
        )
        handleSuccessfulBookmarkResponse(bookmarkResponse)
    }

    @Subscribe
    fun onUnSuccessfulResponse(errorEvent: PWErrorEvent) = handleUnsuccessfulResponse(errorEvent)

    override fun onSearchTextChanged(searchTerm: String, textLength: Int) {
        // While accessibility is enabled, text changes start no suggestion request, UI reset or
        // description update. Otherwise, for example, length 3 requests suggestions, 4 does not, 5
        // does, and any length of 2 or less resets the UI.
        if (!BlCommon.isAccessibilityEnabled(context!!)) {
            // Beyond two characters, suggestions are requested only on odd lengths
            if (textLength > 2) {
                if (textLength % 2 != 0) callAssetSearchSuggestionService(searchTerm)
            } else resetUI()
            updateSearchBarContentDescription(searchTerm)
        }
    }

    override fun onSearchTextCleared() {
        searchTextCleared()
    }

    /**
     * A submitted term always starts a full search, whatever the current status.
     */
    override fun onSearchRequested(searchTerm: String) {
        this.searchTerm = searchTerm
        callAssetSearchService()
        updateCustomSearchBar(searchTerm)
    }

    override fun onSearchLayoutClicked() {

    }

    /**
     * The adapter is dropped as well as cleared, so the next suggestions reply with assets builds
     * a fresh one.
     */
    private fun searchTextCleared() {
        resetUI()
        searchTerm = ""
        clearCustomSearchBar()
        updateCustomActionBarGuideWithSearchBar(tagCurrent, "", this, searchTerm, View.GONE)
        mSearchSuggestionsAdapter?.clear()
        mSearchSuggestionsAdapter = null
    }

    companion object {

        val TAG = FragmentAssetSearch::class.java.simpleName
        /**
         * Bundle key for the Parcelable suggestions reply.
         */
        private val EXTRA_KEY_SEARCH_SUGGESTION_RESPONSE = "extra_key_search_suggestion_response"
        /**
         * The count is passed as a String to requestSearchSuggestions.
         */
        private const val SEARCH_SUGGESTIONS_COUNT = "10"

        fun newInstance(): FragmentAssetSearch {
            return FragmentAssetSearch()
        }

        /**
         * It only acts on a FragmentAssetSearch found in this manager under TAG. If no fragment
         * has that tag, or it has another type, the call does nothing.
         */
        fun requestSearch(fragmentManager: FragmentManager, searchTerm: String) {
            val fragment: Fragment? = fragmentManager.findFragmentByTag(TAG)
            if (fragment != null && fragment is FragmentAssetSearch) {
                fragment.searchTerm = searchTerm
                fragment.callAssetSearchService()
            }
        }
    }
}
