/*
 * Shows citation search results passed in as a parcelable list, or a "no results" card when that
 * list is null or empty. newInstance puts the list into the arguments and onCreate reads it back.
 * onViewCreated prefers a copy from saved state, builds the list UI and picks which panel to show.
 * onSaveInstanceState writes the list back under the same key. Tapping a result stores it in the
 * application object after a delay, then forwards an interaction code if the device is online, or
 * shows a network dialog if not.
 */
package com.melvivik.writer.base.view.fragment.source

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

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
import com.melvivik.writer.base.view.fragment.FragmentBase
import com.melvivik.writer.lib.citation.model.PWCitationBase

class FragmentSearchBarcodeBookResults : FragmentCitationBase() {

    private var mRecyclerView: RecyclerView? = null
    private var mProjectSourceResultsListAdapter: AdapterCitationSearchResults? = null
    /**
     * Set from the arguments in onCreate and replaced by the saved-state copy in onViewCreated; a
     * null or empty list leads to the no-results card.
     */
    private var mCitationSearchResults: ArrayList<PWCitationBase>? = null

    companion object {
        val TAG: String = FragmentSearchBarcodeBookResults::class.java.simpleName

        /**
         * Both the arguments bundle and the saved instance state use this one key, so either
         * restore path reads the same list.
         */
        private const val KEY_CITATION_SEARCH_RESULTS_RESPONSE = "key_citation_search_results_response"

        /**
         * With no arguments, mCitationSearchResults stays null and onViewCreated shows the
         * no-results card.
         */
        fun newInstance() = FragmentSearchBarcodeBookResults().apply {}


        fun newInstance(citationResults: ArrayList<PWCitationBase>) = FragmentSearchBarcodeBookResults().apply {
            val args = Bundle().apply {
                putParcelableArrayList(KEY_CITATION_SEARCH_RESULTS_RESPONSE, citationResults)

            }
            arguments = args
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d(TAG, "onCreate called.")


        arguments?.let {
            mCitationSearchResults = it.getParcelableArrayList(KEY_CITATION_SEARCH_RESULTS_RESPONSE)
            Log.d(TAG, "onCreate mCitationSearchResults size: " + mCitationSearchResults?.size)

        }

    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_citation_results, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // On recreation the saved copy replaces whatever onCreate read from the arguments, so the
        // list from the last onSaveInstanceState wins.
        if (savedInstanceState != null){
            mCitationSearchResults = savedInstanceState.getParcelableArrayList(KEY_CITATION_SEARCH_RESULTS_RESPONSE)
        }


        val sortLinearLayout = requireView().findViewById<LinearLayout>(R.id.fragmentCitationResults_sortLinearLayout)
        // The sort controls in the shared layout are hidden for these results.
        sortLinearLayout.visibility = View.GONE

        mRecyclerView = requireView().findViewById<RecyclerView>(R.id.fragmentCitationResults_recyclerView) as RecyclerView
        mRecyclerView?.apply {
            layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        }
        mRecyclerView?.addItemDecoration(DividerItemDecoration(requireContext(), R.drawable.divider_recycler_view))


        val mainLinearLayout = requireView().findViewById<LinearLayout>(R.id.fragmentCitationResults_mainLinearLayout)
        UiCommon.setupSurface(mainLinearLayout, requireActivity())

        resetOrientationAfterDelay()

        initializeActionBar()

        // An empty list counts as no results: for example, size 0 takes the else branch, which
        // hides the sources layout and shows the card.
        if (mCitationSearchResults != null && mCitationSearchResults!!.size > 0) {
            updateCitationResultsList()
        } else {
            val sourcesMainLinearLayout = requireView().findViewById<LinearLayout>(R.id.fragmentCitationResults_sourcesMainLinearLayout)
            sourcesMainLinearLayout.visibility = View.GONE
            val cardViewNoResults = requireView().findViewById<CardView>(R.id.fragmentCitationsResults_cardViewNoResults)
            cardViewNoResults.visibility = View.VISIBLE
        }

    }




    override fun onSaveInstanceState(outState: Bundle) {
        // The list is written as is, including null, so a fragment that had no results restores
        // with none.
        outState.putParcelableArrayList(KEY_CITATION_SEARCH_RESULTS_RESPONSE, mCitationSearchResults)
        super.onSaveInstanceState(outState)
    }


    override fun onResume() {
        super.onResume()

        // Logs a screen view on every resume, not only the first display.
        EventLogger.getInstance(requireContext()).pushScreenViewEvent(requireActivity(), TAG, "Sources: Search Results")
    }



    private fun initializeActionBar() {

        requireView().findViewById<CustomActionBar>(R.id.fragmentCitationResults_customActionBar).setLeftMenuItem(ContextCompat.getDrawable(requireContext(), R.drawable.icon_back_black))

        requireView().findViewById<CustomActionBar>(R.id.fragmentCitationResults_customActionBar).setCustomActionBarListener(object : CustomActionBar.CustomActionBarListener {
            override fun onActionbarClicked(menuItem: CustomActionBar.MenuItem, bundle: Bundle?) {
                when (menuItem) {
                    CustomActionBar.MenuItem.Left -> {
                        // The back icon forwards a back-press action to the host; nothing happens
                        // if no listener is attached.
                        fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBase.FragmentBaseInteractions(FragmentBase.FragmentBaseInteractions.ACTION_ON_BACK_PRESSED))
                    }
                    else -> {
                        Log.d(TAG, "Clicked item: $menuItem")
                    }
                }
            }
        })

        requireView().findViewById<CustomActionBar>(R.id.fragmentCitationResults_customActionBar).focusTitleView()
    }


    private fun updateCitationResultsList() {

        // Mirrors the else branch in onViewCreated, showing the list panel and hiding the card.
        // The caller must have checked that the list is non-null, because the adapter below takes
        // it with !!.
        val sourcesMainLinearLayout = requireView().findViewById<LinearLayout>(R.id.fragmentCitationResults_sourcesMainLinearLayout)
        sourcesMainLinearLayout.visibility = View.VISIBLE
        val cardViewNoResults = requireView().findViewById<CardView>(R.id.fragmentCitationsResults_cardViewNoResults)
        cardViewNoResults.visibility = View.GONE

        mProjectSourceResultsListAdapter = AdapterCitationSearchResults(mCitationSearchResults!!, { citationSelected: PWCitationBase ->

            Log.d(TAG, "Selected Citation result item: ")
            // Handler() binds to the looper of the calling thread, which is the main thread for a
            // click. After 500 ms the selection is always stored, but the next screen opens only
            // if the fragment is still added, because openCitationResultsScreen calls
            // requireActivity, which throws once the fragment is detached.
            Handler().postDelayed({

                WriterApplication.getInstance().storeSelectedCitation(citationSelected)
                if (isAdded) {
                    openCitationResultsScreen()
                }

            }, 500)
        })

        mRecyclerView?.adapter = mProjectSourceResultsListAdapter

    }



    internal fun openCitationResultsScreen() {

        // The interaction is forwarded only when a network connection is reported; otherwise a
        // dialog is shown and nothing is forwarded, although the selected citation has already
        // been stored.
        val isOnline = UiCommon.isNetworkConnected(requireActivity())
        if (isOnline) {
            fragmentCitationBaseInteractionListener?.onFragmentCitationBaseInteraction(FragmentCitationBase.FragmentCitationBaseInteractions(8053))
        } else {
            UiCommon.showNetworkNotAvailableDialog(requireActivity().supportFragmentManager, requireContext())
        }
    }



}
