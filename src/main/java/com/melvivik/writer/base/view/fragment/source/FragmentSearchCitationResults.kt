/*
 * Shows the results of a citation search as a sortable list and lets the user pick one result for
 * the next screen. Results come from three places: the fragment arguments, saved instance state,
 * or a new search that processSearch starts through requestCitationList. The Otto-subscribed
 * handlers receive those search responses, keep only PWCitationBase items, and either render them
 * through processSearchResults or, when the app is in the background, store them and set
 * isWaitingToProcessSearchResult. updateCitationResultsList filters out untitled items, hands the
 * rest to the adapter, applies the current sort and shows the count. The sort choice lives in a
 * companion-object field, so every instance of this fragment shares it.
 */
package com.melvivik.writer.base.view.fragment.source

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.adapter.AdapterCitationSearchResults
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.ui.DividerItemDecoration
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar
import com.melvivik.writer.base.util.ui.guide.CustomSearchLayout
import com.melvivik.writer.base.view.dialog.BottomSheetSourceSortType
import com.melvivik.writer.base.view.fragment.FragmentBase
import com.melvivik.writer.lib.citation.model.PWCitationBase
import com.melvivik.writer.lib.citation.model.PWCitationWebsite
import com.melvivik.writer.lib.citation.model.response.PWCitationResponse
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.squareup.otto.Subscribe

import java.util.Locale

class FragmentSearchCitationResults : FragmentCitationSearchBase(), BottomSheetSourceSortType.DialogSourceSortTypeListener {

    /**
     * Records whether the scroll listener has already hidden the results bar, so that each change
     * of scroll direction hides or shows the bar only once.
     */
    private var isFilterAndSortBarContainerHidden = false
    /**
     * Holds only the dy of the most recent onScrolled call, not a running total.
     */
    private var scrolledDistance: Int = 0
    /**
     * Starts true, so the bar is never hidden until the first scroll-state change. After that it
     * is true only while the user is dragging, so hiding and showing happen during fling or
     * settling.
     */
    private var isFilterBarLocked = true
    private var isFilterBarApplied = false
    protected var currentScreenStatus = 0
    private var mTextSourcesCount: TextView? = null

    private var mRecyclerView: RecyclerView? = null
    private var mSearchTerm: String = ""
    /**
     * Built when the fragment is constructed, from whatever mCitationSearchResults holds at that
     * moment. The displayed list is replaced later through updateCitationResults, so this initial
     * list only matters until the first update.
     */
    private var mProjectSourceResultsListAdapter = AdapterCitationSearchResults(validateCitationList(mCitationSearchResults).toList()
    ) { proposedCitationBase ->
        Log.d(TAG, "Selected Citation result item: ")
        // The click is handled 500 ms later. The isAdded and view checks drop the click if the
        // fragment has been detached or its view destroyed in the meantime. The chosen citation is
        // stored in the application singleton before navigation, so the next screen can read it
        // from there.
        val handler = Handler()
        handler.postDelayed({
            if (!isAdded || view == null) return@postDelayed
            WriterApplication.getInstance().storeSelectedCitation(proposedCitationBase)
            openCitationResultsScreen()
        }, 500L)
    }
    private var mSearchType: String = ""

    /**
     * Connects the action bar's search box to this fragment. Only a submitted search triggers
     * work; clear and layout-click events are deliberately ignored.
     */
    private var customWGSearchLayoutListener = object : CustomSearchLayout.CustomWGSearchLayoutListener {

        // The new term replaces mSearchTerm before processSearch runs, so the request, the saved
        // state and the analytics all use the submitted text, while mSearchType stays unchanged.
        override fun onSearchRequested(searchTerm: String) {
            Log.d(TAG, "[FragmentCitationResults:CustomSearchLayout.CustomWGSearchLayoutListener]onSearchRequested: searchTerm:: " +
                    "$searchTerm and searchType:: $mSearchType")
            mSearchTerm = searchTerm
            processSearch()
        }

        // Refreshes the accessibility description of the search bar on every keystroke, so screen
        // readers announce the term currently typed.
        override fun onSearchTextChanged(searchTerm: String, textLength: Int) {
            requireView().findViewById<CustomActionBar>(R.id.fragmentCitationResults_customActionBar)
                .updateSearchBarContentDescription(searchTerm, getString(R.string.fragmentCitationResults_contentDescriptionSearchBox))
        }

        override fun onSearchTextCleared() {
            //Ignore
        }

        override fun onSearchLayoutClicked() {
            //Ignore
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_citation_results, container, false)
    }

    /**
     * Sends a screen-view analytics event on every resume, not only on the first creation.
     */
    override fun onResume() {
        super.onResume()
        EventLogger.getInstance(requireContext())
            .pushScreenViewEvent(requireActivity(), TAG, "Sources: Search Results")
    }

    /**
     * Saved state takes priority over arguments. If a result list is then available it is rendered
     * directly; otherwise a new search is started. The action bar is set up last, which also hides
     * the no-results card.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Handle state restore.
        if (savedInstanceState != null) {
            // Restores the list saved in onSaveInstanceState, so a configuration change shows the
            // old results without a new network request.
            mCitationSearchResults = savedInstanceState.getParcelableArrayList(KEY_CITATION_SEARCH_RESULTS_RESPONSE)
            mSearchTerm = savedInstanceState.getString(KEY_SEARCH_TERM).orEmpty()
            mSearchType = savedInstanceState.getString(KEY_SEARCH_TYPE).orEmpty()
            // Falls back to 699, the relevance sort in updateSortIndicator, when no sort was
            // saved.
            mSortBy = savedInstanceState.getInt(KEY_SORT_BY, 699)
            // After recreation a sort bottom sheet may still be showing. It is found by its tag
            // and given this new instance as listener, so a later selection still reaches
            // onSortTypeSelected.
            val sortFilterBottomSheetFragment = requireActivity()
                .supportFragmentManager
                .findFragmentByTag(BottomSheetSourceSortType.TAG)
            if (sortFilterBottomSheetFragment != null && sortFilterBottomSheetFragment is BottomSheetSourceSortType) {
                sortFilterBottomSheetFragment.setDialogSortSelectListener(this)
            }
        }

        // List, term and type come from arguments only when there is no saved state to restore.
        if (savedInstanceState == null && arguments != null) {
            mCitationSearchResults = arguments!!.getParcelableArrayList(KEY_CITATION_SEARCH_RESULTS_RESPONSE)
            mSearchTerm = arguments!!.getString(KEY_SEARCH_TERM).orEmpty()
            mSearchType = arguments!!.getString(KEY_SEARCH_TYPE).orEmpty()
        }

        // Recycler view and set layout manager.
        this.mRecyclerView = requireView().findViewById<View>(R.id.fragmentCitationResults_recyclerView) as RecyclerView
        if (this.mRecyclerView != null) {
            this.mRecyclerView!!.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        }

        // Set Recycler View Divider.
        if (this.mRecyclerView != null) {
            this.mRecyclerView!!.addItemDecoration(DividerItemDecoration(requireContext(), R.drawable.divider_recycler_view))
        }


        // Kept in a field so sourcesResultsCount can update the count text without looking up the
        // view each time.
        mTextSourcesCount = requireView().findViewById<View>(R.id.fragmentCitationResults_resultsCountTextView) as TextView
        // Opens the sort bottom sheet with the current mSortBy preselected. The result comes back
        // through onSortTypeSelected or onFilterSortTypeCanceled.
        requireView().findViewById<LinearLayout>(R.id.fragmentCitationResults_sortLinearLayout).setOnClickListener {
            Log.d(TAG, "Filter Sources clicked.")
            val fragmentSourcesFilter = requireActivity().supportFragmentManager
            BottomSheetSourceSortType.showBottomSheetSourceSortType(fragmentSourcesFilter, mSortBy, this)
        }

        if (mCitationSearchResults != null) {
            if (mCitationSearchResults!!.size > 0) {
                // Only the first item is checked. A list whose first result is a PWCitationWebsite
                // gets its sort control hidden with INVISIBLE, so the control keeps its layout
                // space.
                if (
                    mCitationSearchResults!![0] is PWCitationWebsite) {
                    requireView().findViewById<LinearLayout>(R.id.fragmentCitationResults_sortLinearLayout)
                        .visibility = View.INVISIBLE
                }
            }
            // This path requires mCitationSearchResults to be non-null, because
            // updateCitationResultsList dereferences it with !!.
            updateCitationResultsList()
            updateSortIndicator(mSortBy)
        } else {
            // With no list from saved state or arguments, the search runs with the stored term and
            // type, which may be empty strings because of orEmpty.
            processSearch()
        }

        UiCommon.setupSurface(requireView().findViewById(R.id.fragmentCitationResults_mainLinearLayout), requireActivity())

        // Called even when no search was started here; processSearch itself also calls
        // fixOrientation before requesting.
        resetOrientationAfterDelay()
        mRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                scrolledDistance = dy
                // Hiding and showing both apply only while the scroll is not a drag and
                // currentScreenStatus is not 4. Example: a fling downward gives dy = 12, which
                // hides the bar and sets the hidden flag, so later positive dy values do nothing
                // until a negative dy shows the bar again.
                if (!isFilterBarLocked && currentScreenStatus != 4) {
                    // scrolling down.
                    if (scrolledDistance > 0 && !isFilterAndSortBarContainerHidden) {
                        // Only hide the Filter and Sort bar container when scrolling down.
                        requireView().findViewById<LinearLayout>(R.id.fragmentCitationResults_resultsLinearLayout).visibility =
                            View.GONE
                        if (isFilterBarApplied) {
                            requireView().findViewById<LinearLayout>(R.id.fragmentCitationResults_resultsLinearLayout).visibility = View.GONE
                        }
                        // Without this flag the visibility would be set again on every scroll
                        // callback in the same direction.
                        isFilterAndSortBarContainerHidden = true
                    } else if (scrolledDistance < 0 && isFilterAndSortBarContainerHidden) {
                        // scrolling up
                        requireView().findViewById<LinearLayout>(R.id.fragmentCitationResults_resultsLinearLayout).visibility =
                            View.VISIBLE
                        if (isFilterBarApplied) {
                            requireView().findViewById<LinearLayout>(R.id.fragmentCitationResults_resultsLinearLayout).visibility =
                                View.VISIBLE
                        }
                        isFilterAndSortBarContainerHidden = false
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Every state other than DRAGGING (idle or settling) unlocks the bar for the
                // onScrolled logic.
                isFilterBarLocked = newState == RecyclerView.SCROLL_STATE_DRAGGING
            }
        })
        // Update Custom Action Bar actions
        initializeActionBar()
    }


    /**
     * Saves the same four values that onViewCreated reads back. The sort is saved from the shared
     * companion field.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList(KEY_CITATION_SEARCH_RESULTS_RESPONSE, mCitationSearchResults)
        outState.putString(KEY_SEARCH_TERM, mSearchTerm)
        outState.putString(KEY_SEARCH_TYPE, mSearchType)
        outState.putInt(KEY_SORT_BY, mSortBy)
        super.onSaveInstanceState(outState)
    }

    /**
     * Checks connectivity again at the moment of selection. When offline, the network dialog is
     * shown and no navigation is requested. The interaction is only sent if a listener is
     * attached.
     */
    private fun openCitationResultsScreen() {
        val isOnline = UiCommon.isNetworkConnected(requireActivity())
        if (isOnline) {
            fragmentCitationBaseInteractionListener?.onFragmentCitationBaseInteraction(
                FragmentCitationBase.FragmentCitationBaseInteractions(8053)
            )
        } else {
            UiCommon.showNetworkNotAvailableDialog(requireActivity().supportFragmentManager, requireContext())
        }
    }

    /**
     * Turns on the search bar prefilled with mSearchTerm and routes its events to
     * customWGSearchLayoutListener. Only the searchBack item acts, by forwarding a back-press
     * interaction; other items are just logged.
     */
    private fun initializeActionBar() {
        requireView().findViewById<CustomActionBar>(R.id.fragmentCitationResults_customActionBar)
            .toggleSearchBar(true, mSearchTerm, getString(R.string.fragmentCitationResults_contentDescriptionSearchBox), customWGSearchLayoutListener)

        val customActionBarListener = object : CustomActionBar.CustomActionBarListener {

            override fun onActionbarClicked(menuItem: CustomActionBar.MenuItem, actionBarData: Bundle?) {
                when (menuItem) {
                    CustomActionBar.MenuItem.searchBack -> {
                        fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBase.FragmentBaseInteractions(FragmentBase.FragmentBaseInteractions.ACTION_ON_BACK_PRESSED))
                    }
                    else -> Log.d(TAG, "Clicked item: $menuItem")
                }
            }
        }

        requireView().findViewById<CustomActionBar>(R.id.fragmentCitationResults_customActionBar).setCustomActionBarListener(customActionBarListener)
        requireView().findViewById<CustomActionBar>(R.id.fragmentCitationResults_customActionBar)
            .setHintText(getString(R.string.search_citation_results))
        // The no-results card starts hidden; only setNoResultMessage shows it.
        requireView().findViewById<CardView>(R.id.fragmentCitationsResults_cardViewNoResults).visibility = View.GONE
    }

    /**
     * Maps a sort code to the label, arrow icon and accessibility text of the sort control. 699
     * means relevance and 697 means author, both with no arrow; 695 is date with an up arrow and
     * 696 is date with a down arrow. Any other code leaves the UI unchanged but is still stored.
     */
    private fun updateSortIndicator(sortBy: Int) {
        when (sortBy) {
            699 -> {
                requireView().findViewById<ImageView>(R.id.fragmentCitationResults_sortingResultImageView).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.fragmentCitationResults_sortingResultTextView).text =
                    getText(R.string.fragmentSourcesSortType_sortByRelevance)
                val contentDescriptionMessage = getString(R.string.contentDescription_sourcesListSortByDueDateRelevance)
                requireView().findViewById<LinearLayout>(R.id.fragmentCitationResults_sortLinearLayout).contentDescription =
                    contentDescriptionMessage
            }
            697 -> {
                requireView().findViewById<ImageView>(R.id.fragmentCitationResults_sortingResultImageView).visibility =
                    View.GONE
                requireView().findViewById<TextView>(R.id.fragmentCitationResults_sortingResultTextView).text =
                    getText(R.string.fragmentSourcesSortType_sortByAuthor)
                val contentDescriptionMessage = getString(R.string.contentDescription_sourcesListSortByDueDateAuthor_sorted)
                requireView().findViewById<LinearLayout>(R.id.fragmentCitationResults_sortLinearLayout).contentDescription =
                    contentDescriptionMessage
            }
            695 -> {
                requireView().findViewById<ImageView>(R.id.fragmentCitationResults_sortingResultImageView).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageView>(R.id.fragmentCitationResults_sortingResultImageView).setImageDrawable(
                    ContextCompat.getDrawable(requireActivity(), R.drawable.icon_up_arrow_selected)
                )
                requireView().findViewById<TextView>(R.id.fragmentCitationResults_sortingResultTextView).text =
                    getText(R.string.fragmentWriterSources_sortingDateText)
                val contentDescriptionMessage = getString(R.string.contentDescription_sourcesListSortByDueDateAscending_sorted)
                requireView().findViewById<LinearLayout>(R.id.fragmentCitationResults_sortLinearLayout).contentDescription =
                    contentDescriptionMessage
            }
            696 -> {
                requireView().findViewById<ImageView>(R.id.fragmentCitationResults_sortingResultImageView).visibility =
                    View.VISIBLE
                requireView().findViewById<ImageView>(R.id.fragmentCitationResults_sortingResultImageView).setImageDrawable(
                    ContextCompat.getDrawable(requireActivity(), R.drawable.icon_down_arrow_selected)
                )
                requireView().findViewById<TextView>(R.id.fragmentCitationResults_sortingResultTextView).text =
                    getText(R.string.fragmentWriterSources_sortingDateText)
                val contentDescriptionMessage = getString(R.string.contentDescription_sourcesListSortByDueDateDescending_sorted)
                requireView().findViewById<LinearLayout>(R.id.fragmentCitationResults_sortLinearLayout).contentDescription =
                    contentDescriptionMessage
            }
        }
        // This line is the only place in the class instance that writes the shared sort, so every
        // call both updates the indicator and records the choice.
        mSortBy = sortBy
    }

    /**
     * Shared entry point for search responses. An empty or null list empties the adapter and shows
     * the no-results card; a non-empty list makes both result containers visible before rendering.
     * In both cases the search bar is refreshed with mSearchTerm afterwards.
     */
    override fun processSearchResults(searchResults: ArrayList<PWCitationBase>) {
        hideProgressDialog()
        mCitationSearchResults = searchResults

        // The empty-result branch does not attach the adapter to the RecyclerView and does not
        // update the count text.
        if (mCitationSearchResults.isNullOrEmpty()) {
            mProjectSourceResultsListAdapter.updateCitationResults(validateCitationList(mCitationSearchResults).toList())
            setNoResultMessage()
        } else {
            requireView().findViewById<LinearLayout>(R.id.fragmentCitationResults_resultsLinearLayout).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.fragmentCitationResults_sourcesLinearLayout).visibility = View.VISIBLE
            requireView().findViewById<CardView>(R.id.fragmentCitationsResults_cardViewNoResults).visibility = View.GONE
            updateCitationResultsList()
        }

        requireView().findViewById<CustomActionBar>(R.id.fragmentCitationResults_customActionBar).updateSearchBarTerm(
            mSearchTerm,
            getString(R.string.fragmentCitationResults_contentDescriptionSearchBox),
            false
        )
    }

    /**
     * Attaches the adapter on every call, because the adapter may not yet be attached when results
     * arrive for the first time. Precondition: mCitationSearchResults is non-null.
     */
    private fun updateCitationResultsList() {
        mProjectSourceResultsListAdapter.updateCitationResults(validateCitationList(mCitationSearchResults).toList())
        mRecyclerView?.adapter = mProjectSourceResultsListAdapter
        // A list with zero or one item is left unsorted, since there is nothing to order.
        if (mCitationSearchResults!!.size > 1) {
            mProjectSourceResultsListAdapter.sortList(mSortBy)
        }
        // The count uses the raw list size, not the filtered one. Example: 5 results where one has
        // an empty title show 4 rows, but the text reports 5.
        sourcesResultsCount(mCitationSearchResults!!.size)
    }

    /**
     * Keeps only items with a non-empty title, in their original order. A null input gives an
     * empty list, so callers never get null back.
     */
    private fun validateCitationList(citationList: ArrayList<PWCitationBase>?): ArrayList<PWCitationBase> {
        val filteredCitationList = ArrayList<PWCitationBase>()

        if (citationList != null) {
            for ((i, citationItem) in citationList.withIndex()) {
                if (citationItem.title.isNotEmpty()) {
                    Log.d(TAG, "Added Index: $i")
                    filteredCitationList.add(citationItem)
                }
            }
        }
        return filteredCitationList
    }

    /**
     * Update sorting image and sort the list.
     */
    override fun onSortTypeSelected(sortType: Int) {
        Log.d(TAG, "Selected sort by:$sortType")
        updateSortIndicator(sortType)
        mProjectSourceResultsListAdapter.sortList(sortType)
        // Scrolls back to the top so the first item of the new order is visible. This needs the
        // RecyclerView to exist, because of the !!.
        mRecyclerView!!.smoothScrollToPosition(0)
    }

    /**
     * A canceled sort sheet only logs; the current sort and list stay as they are.
     */
    override fun onFilterSortTypeCanceled() {
        Log.d(TAG, "User canceled Filter Sources.")
    }

    /**
     * Shows the no-results card and hides both result containers. The scroll listener and
     * processSearchResults can make the results bar visible again.
     */
    override fun setNoResultMessage() {
        requireView().findViewById<CardView>(R.id.fragmentCitationsResults_cardViewNoResults).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.fragmentCitationResults_resultsLinearLayout).visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.fragmentCitationResults_sourcesLinearLayout).visibility = View.GONE
    }

    /**
     * When offline, only the network dialog is shown. No request is made and no progress dialog
     * appears, so the existing list stays on screen.
     */
    private fun processSearch() {
        val isOnline = UiCommon.isNetworkConnected(requireActivity())
        if (isOnline) {
            // Called before the request so that it can be paired with resetOrientationAfterDelay,
            // which every response and error handler calls at its end.
            fixOrientation()
            showProgressDialog(getString(R.string.FragmentAddSource_searchingMessage))
            requestCitationList(mSearchType, mSearchTerm)
        } else {
            UiCommon.showNetworkNotAvailableDialog(requireActivity().supportFragmentManager, requireContext())
        }
    }

    /**
     * Handles book results. The analytics event is sent before the foreground check, so it is
     * logged even when rendering is postponed. Items are copied into a new list, dropping any that
     * are not PWCitationBase.
     */
    @Subscribe
    fun onSuccessfulCitationSearchBookResponse(citationSearchBookResponse: PWCitationResponse.CitationBooksResponse) {
        // Sending to analytics
        pushSearchEventToAnalytics(
            "Sources: Search Databases",
            "WorldCat",
            mSearchTerm.lowercase(Locale.getDefault()),
            "book",
            "success"
        )
        Log.d(TAG, "citation search for book type results list : $citationSearchBookResponse")
        // In the background, results are only stored and flagged with isWaitingToProcessSearchResult
        // instead of being rendered. Items that are not PWCitationBase are dropped either way.
        if (WriterApplication.getInstance().isApplicationInForeground) {
            hideProgressDialog()
            val temp: ArrayList<PWCitationBase> = ArrayList()
            // Iterates as Any because only PWCitationBase items can be shown by the adapter; the
            // type check filters out everything else.
            for (item: Any in citationSearchBookResponse.citationBooks) {
                if (item is PWCitationBase) {
                    temp.add(item)
                }
            }
            processSearchResults(temp)
        } else {
            val temp: ArrayList<PWCitationBase> = ArrayList()
            for (item: Any in citationSearchBookResponse.citationBooks) {
                if (item is PWCitationBase) {
                    temp.add(item)
                }
            }
            mCitationSearchResults = temp
            isWaitingToProcessSearchResult = true
        }
        // Runs in both branches, so the orientation is released whether the results are rendered
        // now or later.
        resetOrientationAfterDelay()
    }

    /**
     * Same flow as the book handler, for journal results taken from citationJournals and reported
     * to analytics with type "journal".
     */
    @Subscribe
    fun onSuccessfulCitationSearchJournalResponse(citationSearchJournalResponse: PWCitationResponse.CitationJournalsResponse) {
        // Sending to analytics
        pushSearchEventToAnalytics(
            "Sources: Search Databases",
            "WorldCat",
            mSearchTerm.lowercase(Locale.getDefault()),
            "journal",
            "success"
        )
        Log.d(TAG, "citation search for journal type results list :$citationSearchJournalResponse")
        if (WriterApplication.getInstance().isApplicationInForeground) {
            hideProgressDialog()
            val temp: ArrayList<PWCitationBase> = ArrayList()
            for (item: Any in citationSearchJournalResponse.citationJournals) {
                if (item is PWCitationBase) {
                    temp.add(item)
                }
            }
            processSearchResults(temp)
        } else {
            val temp: ArrayList<PWCitationBase> = ArrayList()
            for (item: Any in citationSearchJournalResponse.citationJournals) {
                if (item is PWCitationBase) {
                    temp.add(item)
                }
            }
            mCitationSearchResults = temp
            isWaitingToProcessSearchResult = true
        }
        resetOrientationAfterDelay()
    }

    /**
     * Same flow as the book handler, for chapter results taken from citationChapters and reported
     * with type "chapter".
     */
    @Subscribe
    fun onSuccessfulChapterResponse(citationSearchChapterResponse: PWCitationResponse.CitationChaptersResponse) {
        // Sending to analytics
        pushSearchEventToAnalytics(
            "Sources: Search Databases",
            "WorldCat",
            mSearchTerm.lowercase(Locale.getDefault()),
            "chapter",
            "success"
        )
        Log.d(TAG, "citation search for chapter type results list $citationSearchChapterResponse")
        if (WriterApplication.getInstance().isApplicationInForeground) {
            hideProgressDialog()
            val temp: ArrayList<PWCitationBase> = ArrayList()
            for (item: Any in citationSearchChapterResponse.citationChapters) {
                if (item is PWCitationBase) {
                    temp.add(item)
                }
            }
            processSearchResults(temp)
        } else {
            val temp: ArrayList<PWCitationBase> = ArrayList()
            for (item: Any in citationSearchChapterResponse.citationChapters) {
                if (item is PWCitationBase) {
                    temp.add(item)
                }
            }
            mCitationSearchResults = temp
            isWaitingToProcessSearchResult = true
        }
        resetOrientationAfterDelay()
    }

    /**
     * Same flow as the book handler, for musical recordings taken from citationMusicalRecordings
     * and reported with type "musicalRecording".
     */
    @Subscribe
    fun onSuccessfulMusicalRecordingResponse(citationSearchMusicalRecordingResponse: PWCitationResponse.CitationMusicalRecordingsResponse) {
        // Sending to analytics
        pushSearchEventToAnalytics(
            "Sources: Search Databases",
            "WorldCat",
            mSearchTerm.lowercase(Locale.getDefault()),
            "musicalRecording",
            "success"
        )
        Log.d(TAG, "citation search for chapter type results list $citationSearchMusicalRecordingResponse")
        if (WriterApplication.getInstance().isApplicationInForeground) {
            hideProgressDialog()
            val temp: ArrayList<PWCitationBase> = ArrayList()
            for (item: Any in citationSearchMusicalRecordingResponse.citationMusicalRecordings) {
                if (item is PWCitationBase) {
                    temp.add(item)
                }
            }
            processSearchResults(temp)
        } else {
            val temp: ArrayList<PWCitationBase> = ArrayList()
            for (item: Any in citationSearchMusicalRecordingResponse.citationMusicalRecordings) {
                if (item is PWCitationBase) {
                    temp.add(item)
                }
            }
            mCitationSearchResults = temp
            isWaitingToProcessSearchResult = true
        }
        resetOrientationAfterDelay()
    }

    /**
     * Handles a failed search. The progress dialog is hidden and the no-results state shown in
     * every case, while analytics is sent only when the fragment is in the foreground.
     */
    @Subscribe
    fun onErrorResponse(errorEvent: PWErrorEvent) {
        hideProgressDialog()
        // Unlike the success handlers, this one reports the raw search term and the lowercased
        // search type, together with the error code, message and description formatted into the
        // debug text.
        if (isFragmentForeGround) {
            val debugMessage = String.format(
                getString(R.string.analytics_debugMessageError),
                errorEvent.errorCode,
                errorEvent.errorMessage,
                errorEvent.errorDescription
            )
            pushSearchEventToAnalytics(
                "Sources: Search Databases",
                "WorldCat",
                mSearchTerm,
                mSearchType.lowercase(Locale.getDefault()),
                "failure",
                debugMessage
            )
        }
        // requireView throws when the fragment has no view, so the try block keeps an error that
        // arrives after the view is gone from crashing the app; the exception is only logged.
        try {
            setNoResultMessage()
        } catch (e: Exception) {
            Log.d(TAG, "Exception Occurred: ${e.message}")
        }
        resetOrientationAfterDelay()
    }

    /**
     * Builds the count text from mSearchType. Example: with type T, 0 gives "No result in T", 1
     * gives "1 result in T", and 3 gives "3 results in Ts", with a plain "s" appended for the
     * plural.
     */
    private fun sourcesResultsCount(count: Int) {
        val sourceCount = count
        val type = mSearchType
        when (sourceCount) {
            0    -> {
                mTextSourcesCount?.text = "No result in $type"
            }
            1    -> {
                mTextSourcesCount?.text = "$sourceCount result in $type"
            }
            else -> {
                mTextSourcesCount?.text = "$sourceCount results in ${type}s"
            }
        }
    }

    /**
     * No-op override; this screen keeps its search bar enabled.
     */
    override fun disableSearch() {
        // Ignore
    }

    override fun enableSearch() {
        // Ignore
    }

    /**
     * The same keys are used for the arguments bundle and the saved-state bundle, so onViewCreated
     * reads both sources with the same names.
     */
    companion object {
        val TAG: String = FragmentSearchCitationResults::class.java.simpleName
        // Keys.
        private const val KEY_SEARCH_TYPE = "key_search_type"
        private const val KEY_SEARCH_TERM = "key_search_term"
        private const val KEY_CITATION_SEARCH_RESULTS_RESPONSE = "key_citation_search_results_response"
        private const val KEY_SORT_BY = "key_sort_by"

        fun newInstance(searchType: String? = null, searchTerm: String? = null, searchResults: ArrayList<PWCitationBase>? = null):
                FragmentSearchCitationResults {
            // Resets the shared sort to relevance, so each fragment built here starts sorted by
            // relevance even if an earlier instance changed the sort.
            mSortBy = 699
            val args = Bundle()
            args.putString(KEY_SEARCH_TYPE, searchType)
            args.putString(KEY_SEARCH_TERM, searchTerm)
            // Every argument may be null. onViewCreated turns null strings into empty ones, and a
            // null list makes it start a new search instead of rendering.
            args.putParcelableArrayList(KEY_CITATION_SEARCH_RESULTS_RESPONSE, searchResults)
            val fragment = FragmentSearchCitationResults()
            fragment.arguments = args
            return fragment
        }

        /**
         * Creates the fragment with no arguments and leaves the shared sort unchanged.
         * onViewCreated then relies on whatever mCitationSearchResults holds, and starts a search
         * if that is null.
         */
        @JvmName("newInstance")
        fun newInstance(): FragmentSearchCitationResults = FragmentSearchCitationResults()

        /**
         * Current sort option.
         */
        private var mSortBy: Int = 699
    }
}
