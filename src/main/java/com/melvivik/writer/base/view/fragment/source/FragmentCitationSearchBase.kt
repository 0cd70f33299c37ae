/*
 * Adds the shared search flow on top of the citation fragment base. A subclass calls
 * requestCitationList to start a network search by source type. Once mCitationSearchResults and
 * isWaitingToProcessSearchResult have been set, onResume passes the results to
 * processSearchResults and clears both. The chosen search-type constant survives recreation
 * through the saved-instance Bundle. pushSearchEventToAnalytics records a search as an analytics
 * event.
 */
package com.melvivik.writer.base.view.fragment.source

import android.os.Bundle
import android.util.Log
import android.view.View
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.lib.citation.model.PWCitationBase
import com.melvivik.writer.lib.citation.net.PWCitationSearchService
import java.util.ArrayList

abstract class FragmentCitationSearchBase : FragmentCitationBase() {

    companion object {

        val TAG = FragmentCitationSearchBase::class.java.simpleName

        const val SEARCH_TYPE_NONE = 202000

        const val SEARCH_TYPE_WORLD_CAT = 202001

        const val SEARCH_TYPE_WORLD_CAT_BOOK = 202002

        const val SEARCH_TYPE_WORLD_CAT_JOURNAL = 202003

        const val SEARCH_TYPE_WORLD_CAT_WEBSITE = 202004

        const val SEARCH_TYPE_EBSCO_BASIC = 202005

        const val SEARCH_TYPE_EBSCO_ADVANCE = 202006

        const val SEARCH_TYPE_WORLD_CAT_CHAPTER = 202007

        const val SEARCH_TYPE_WORLD_CAT_MUSIC = 202008

        private const val KEY_SELECTED_SEARCH_TYPE = "key_selected_search_type"
    }

    /**
     * Holds one of the SEARCH_TYPE_ constants. SEARCH_TYPE_NONE means no choice yet and is also
     * the fallback when restoring.
     */
    protected var selectedSearchType = SEARCH_TYPE_NONE

    protected open var mCitationSearchResults: ArrayList<PWCitationBase>? = null
    protected var mSourceType = ""
    protected var mSourceTerm = ""
    /**
     * When true, onResume hides the progress dialog and processes the held results, then resets
     * this flag to false.
     */
    protected var isWaitingToProcessSearchResult = false

    protected abstract fun enableSearch()

    protected abstract fun disableSearch()

    protected abstract fun setNoResultMessage()

    protected abstract fun processSearchResults(searchResults: ArrayList<PWCitationBase>)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A fresh creation has no saved Bundle, so the field keeps SEARCH_TYPE_NONE.
        if (savedInstanceState != null) {
            selectedSearchType = savedInstanceState.getInt(KEY_SELECTED_SEARCH_TYPE, SEARCH_TYPE_NONE)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(KEY_SELECTED_SEARCH_TYPE, selectedSearchType)
        super.onSaveInstanceState(outState)
    }

    /**
     * Starts a citation search for the given source type, or shows the
     * network dialog when offline.
     */
    protected fun requestCitationList(sourceType: String, term: String) {

        // The citation service is initialized on every request, before the network check.
        WriterApplication.getInstance().initializeCitationService()

        Log.d(TAG, "Requesting citation searching list.")
        // activity!! throws if the fragment is detached, so this must only be called while
        // attached.
        if (UiCommon.isNetworkConnected(activity!!)) {
            // sourceType is matched against the exact lower-case keys. Any other string, such as
            // "Book", only logs and starts no search.
            when (sourceType) {
                "book" -> PWCitationSearchService.searchBooks(term)
                "website" -> PWCitationSearchService.searchWebsites(term)
                "journal" -> PWCitationSearchService.searchJournals(term)
                "music" -> PWCitationSearchService.searchMusicalRecordings(term)
                "chapter" -> PWCitationSearchService.searchChapters(term)
                else -> {
                    Log.d(TAG, "Problem with the sourceType.")
                }
            }
        } else {
            UiCommon.showNetworkNotAvailableDialog(activity?.supportFragmentManager!!, context!!)
        }
    }

    override fun onResume() {
        super.onResume()

        if (isWaitingToProcessSearchResult) {
            // The flag is cleared before processing, so a later resume does not process the same
            // batch twice.
            isWaitingToProcessSearchResult = false
            hideProgressDialog()

            val resultSet = mCitationSearchResults
            // A null result set is passed as an empty list, so processSearchResults always
            // receives a non-null list.
            processSearchResults(resultSet ?: ArrayList<PWCitationBase>())
            // The held results are dropped after processing, so the next pending batch starts from
            // null rather than stale data.
            mCitationSearchResults = null
        }
    }

    protected fun pushSearchEventToAnalytics(screenName: String, database: String, contentValue: String,
                                             searchSubType: String, responseStatus: String, debugMessage: String? = null) {
        val builder = EventLogger.GTMEvent.Builder(activity!!,
                TAG,
                "search_sources",
                screenName,
                responseStatus)
        // The event is always tagged as a "basic" search under "search_sources", whatever database
        // or sub-type is passed.
        builder.setSearchSourcesBasicEvent(database, "basic", searchSubType, contentValue)
        builder.setDebugMessage(debugMessage)

        EventLogger.getInstance(context!!).pushEvent(builder.build())
    }

}
