/*
 * Screen where the user picks a source type from a bottom sheet, types a search term and starts a
 * citation search. The search button is turned on or off as the term and type change, and website
 * terms are checked as URLs through isValidUrl. When the button is clicked, a website search is
 * sent from here with requestCitationList, and its answer arrives through Otto @Subscribe handlers
 * that pass the list to processSearchResults. Other types are handed to the host listener through
 * proceedToSearch. The chosen type and the last clicked term survive recreation through
 * onSaveInstanceState and are restored in onViewCreated before initUI reads them.
 */
package com.melvivik.writer.base.view.fragment.source

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar
import com.melvivik.writer.base.util.ui.input.CustomInputBaseLayout
import com.melvivik.writer.base.view.activity.ActivityBase
import com.melvivik.writer.base.view.dialog.BottomSheetDialogBase
import com.melvivik.writer.base.view.dialog.source.BottomSheetDialogAddCitationSelectType
import com.melvivik.writer.base.view.fragment.FragmentBase
import com.melvivik.writer.lib.citation.model.PWCitationBase
import com.melvivik.writer.lib.citation.model.response.PWCitationResponse
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.fragment_sources_search.*

class FragmentSourcesSearch : FragmentCitationSearchBase(), BottomSheetDialogBase.BottomSheetDialogBaseListener,
        CustomInputBaseLayout.CustomBaseInputLayoutListener, View.OnClickListener {

    companion object {

        val TAG: String = FragmentSourcesSearch::class.java.simpleName

        /**
         * Bundle keys for the type and term that onSaveInstanceState writes and onViewCreated
         * reads back.
         */
        private const val KEY_SEARCH_TYPE = "key_search_type"

        private const val KEY_SEARCH_TERM = "key_search_term"

        /**
         * Takes no arguments. All screen state comes from the saved Bundle or from defaults set in
         * onViewCreated.
         */
        fun newInstance() : FragmentSourcesSearch {

            return FragmentSourcesSearch()
        }
    }

    /*
     ****************************************************************************
     *  Override Methods
     ****************************************************************************
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. The synthetic view properties used below resolve against this view.
        return inflater.inflate(R.layout.fragment_sources_search, container, false)
    }

    override fun onStart() {
        super.onStart()

        // The announcement runs 3000 ms later. By then the fragment may be detached, so activity!!
        // or getString can throw, and the catch only logs it.
        if (BlCommon.isAccessibilityEnabled(activity!!)) {
            Handler().postDelayed({
                try {
                    BlCommon.announceForAccessibility(activity!!, getString(R.string.fragmentAddCitation_enterSearchTermsScreenLoadedContentDescriptionText))
                } catch (e: Exception) {
                    Log.d(TAG, "Exception Occurred:" + e.message)
                }
            }, 3000)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initializeActionBar()

        if (savedInstanceState != null) {
            // Missing keys fall back to defaults: the type becomes the book label and the term
            // becomes empty. This way initUI never sees a null.
            mSelectedSourceType = savedInstanceState.getString(KEY_SEARCH_TYPE) ?: getString(R.string.fragmentSourcesSearchReader_searchTypeBook)
            mSelectedSearchTerm = savedInstanceState.getString(KEY_SEARCH_TERM) ?: ""

        } else {
            // On first creation the screen starts on the book type and the term keeps its empty
            // initial value.
            mSelectedSourceType = getString(R.string.fragmentSourcesSearchReader_searchTypeBook)
        }

        // initUI must run after both fields are set, because it copies them into the inputs and
        // picks the button state from the term.
        initUI()
    }

    override fun onSaveInstanceState(outState: Bundle) {

        outState.putString(KEY_SEARCH_TYPE, mSelectedSourceType)
        // mSelectedSearchTerm is refreshed only in onClick. The term saved here is therefore the
        // one read at the last click, not necessarily the text shown now.
        outState.putString(KEY_SEARCH_TERM, mSelectedSearchTerm)

        super.onSaveInstanceState(outState)
    }


    /*
     ****************************************************************************
     *  Custom Methods
     ****************************************************************************
     */

    private var mSelectedSourceType = ""

    // Set from the term input only in onClick, or from the Bundle on restore. Typing does not
    // update it.
    private var mSelectedSearchTerm = ""

    private fun initializeActionBar() {

        // Only the left item is acted on: it asks the host to handle a back press. Every other
        // item is only logged.
        fragmentSourcesSearch_customActionBar.setCustomActionBarListener(object : CustomActionBar.CustomActionBarListener {

            override fun onActionbarClicked(menuItem: CustomActionBar.MenuItem, data: Bundle?) {

                when(menuItem) {

                    CustomActionBar.MenuItem.Left -> {
                        fragmentBaseInteractionListener?.onFragmentBaseInteraction(
                                FragmentBase.FragmentBaseInteractions(FragmentBase.FragmentBaseInteractions.ACTION_ON_BACK_PRESSED))
                    }

                    else -> Log.d(TAG, "Clicked item: " + menuItem)
                }
            }

        })

        // Runs each time the action bar is set up, including from updateSourcesSearch.
        fragmentSourcesSearch_customActionBar.focusTitleView()
    }

    private fun initUI() {

        fragmentSourcesSearch_sourceTypeCustomInputLayout.setText(mSelectedSourceType)

        // An empty restored term leaves the input as it was instead of writing an empty string
        // into it.
        if (mSelectedSearchTerm.isNotEmpty()) {
            fragmentSourcesSearch_searchTermCustomInputTextLayout.setText(mSelectedSearchTerm)
        }

        fragmentSourcesSearch_sourceTypeCustomInputLayout.setCustomBaseInputLayoutListener(this)
        fragmentSourcesSearch_buttonSearch.setOnClickListener(this)
        fragmentSourcesSearch_searchTermCustomInputTextLayout.setCustomBaseInputLayoutListener(this)
        fragmentSourcesSearch_cardViewNoResults.visibility = View.GONE

        // The button starts enabled only for a restored non-empty term. Otherwise it waits for
        // onTextLengthChanged.
        if (mSelectedSearchTerm.isNotEmpty()) {
            enableSearch()

        } else {
            disableSearch()
        }
    }

    // Entry point for callbacks forwarded by the host activity.
    fun updateSourcesSearch(callback: ActivityBase.ActivityBaseCallback) {

        Log.d(TAG, "Received[updateProjectList]:" + callback.callbackAction)

        when (callback.callbackAction) {

            // Only action 9974 is handled. It re-registers the action bar listener and refocuses
            // the title. Other actions are ignored.
            9974 -> {
                Log.d(TAG, "FragmentSources:ACTION_REFRESH_SOURCE_SEARCH")
                initializeActionBar()
            }
        }
    }


    /*
     ****************************************************************************
     *  Override Methods - BottomSheetDialogBaseListener
     ****************************************************************************
     */
    override fun onOptionSelected(bottomSheetDialogId: Int, value: String) {

        mSelectedSourceType = value
        // setSourceType runs before the checks below. The button state decided at the end of this
        // method therefore wins over any listener calls that updating the type field may cause.
        setSourceType()

        // value is compared with localized string resources. A value that matches none of them
        // only updates the type field, and the title and error view stay unchanged.
        if (value == getString(R.string.fragmentSourcesSearchReader_searchTypeWebsite)) {

            fragmentSourcesSearch_searchTermCustomInputTextLayout.setTitle(
                    getString(R.string.fragmentSourcesSearchReader_searchTypeWebsiteTitle))

            // Switching to website with text already present validates it right away, so an
            // invalid URL shows its error at once.
            if (fragmentSourcesSearch_searchTermCustomInputTextLayout.getSize() > 0) {
                isValidUrl()
            }

        } else if (value == getString(R.string.fragmentSourcesSearchReader_searchTypeBook)) {

            fragmentSourcesSearch_searchTermCustomInputTextLayout.setTitle(
                    getString(R.string.fragmentSourcesSearchReader_searchTypeBookTitle))
            // Non-website types clear any URL error left over from the website type.
            fragmentSourcesSearch_searchTermCustomInputTextLayout.setErrorView()

        } else if (value == getString(R.string.fragmentSourcesSearchReader_searchTypeJournal)) {

            fragmentSourcesSearch_searchTermCustomInputTextLayout.setTitle(
                    getString(R.string.fragmentSourcesSearchReader_searchTypeJournalTitle))
            fragmentSourcesSearch_searchTermCustomInputTextLayout.setErrorView()

        } else if (value == getString(R.string.fragmentSourcesSearchReader_searchTypeChapter)) {

            fragmentSourcesSearch_searchTermCustomInputTextLayout.setTitle(
                    getString(R.string.fragmentSourcesSearchReader_searchTypeChapterTitle))
            fragmentSourcesSearch_searchTermCustomInputTextLayout.setErrorView()

        } else if (value == getString(R.string.fragmentSourcesSearchReader_searchTypeMusic)) {

            fragmentSourcesSearch_searchTermCustomInputTextLayout.setTitle(
                    getString(R.string.fragmentSourcesSearchReader_searchTypeMusicTitle))
            fragmentSourcesSearch_searchTermCustomInputTextLayout.setErrorView()
        }
        // The term already typed is checked again for the new type.
        if (fragmentSourcesSearch_searchTermCustomInputTextLayout.getSize() > 0 && isValidUrl()) enableSearch() else disableSearch()
    }

    // Cancelling keeps the previous type, title and button state.
    override fun onDialogCanceled(bottomSheetDialogId: Int) {
    }


    /*
     ****************************************************************************
     *  Override Methods - FragmentCitationSearchBase
     ****************************************************************************
     */
    override fun enableSearch() {
        // The safe call lets this run without throwing when the view is already gone, for example
        // when a response arrives late.
        fragmentSourcesSearch_buttonSearch?.isEnabled = true
    }

    override fun disableSearch() {
        fragmentSourcesSearch_buttonSearch?.isEnabled = false
    }

    override fun processSearchResults(searchResults: ArrayList<PWCitationBase>) {

        hideProgressDialog()

        // More than one result goes to the host as a list, with the type and term the search was
        // sent with. A single result is stored as the selected citation and the result screen opens
        // directly; no result shows the no-result card.
        if (searchResults.size > 1) {
            // mSourceType and mSourceTerm hold the lowercased values stored in searchWebSource.
            fragmentCitationBaseInteractionListener?.onFragmentCitationSearchRequested(
                    mSourceType, mSourceTerm, searchResults)
        } else if (searchResults.isNotEmpty()) {
            WriterApplication.getInstance().storeSelectedCitation(searchResults[0])
            openCitationResultsScreen()
        } else {
            setNoResultMessage()
        }
    }


    /*
     ****************************************************************************
     *  Override Methods - CustomBaseInputLayoutListener
     ****************************************************************************
     */
    override fun onTextLengthChanged(customBaseInputLayout: View?, charCount: Int) {

        // Only the term input drives validation. A length change from any other input turns the
        // button off.
        if (customBaseInputLayout == fragmentSourcesSearch_searchTermCustomInputTextLayout) {

            if (charCount > 0) {

                // For non-website types isValidUrl returns true, so any non-empty term enables the
                // button. For website the term must pass isValidWebUrl.
                if (isValidUrl()) {
                    enableSearch()
                } else {
                    disableSearch()
                }
            } else {
                disableSearch()
                // The result is ignored here. The call only refreshes the website URL error view
                // for the now empty input.
                isValidUrl()
            }
        } else {
            disableSearch()
        }
    }

    override fun onTextCleared(customBaseInputLayout: View?) {

        if (customBaseInputLayout == fragmentSourcesSearch_searchTermCustomInputTextLayout) {
            // Clearing the term also hides a no-result card left from the previous search.
            fragmentSourcesSearch_cardViewNoResults.visibility = View.GONE
            disableSearch()
        }
    }

    override fun onClicked(customBaseInputLayout: View?, customInputTextLayoutMode: CustomInputBaseLayout.CustomTextInputLayoutMode) {

        // Only the source type input opens the sheet. Clicks on the term input do nothing here.
        if (customBaseInputLayout == fragmentSourcesSearch_sourceTypeCustomInputLayout) {
            showSourceTypeSheet()
        }
    }


    /*
     ****************************************************************************
     *  Override Methods - View.OnClickListener
     ****************************************************************************
     */
    override fun onClick(view: View?) {

        // Both fields are refreshed on every click, before the view is checked, so the saved state
        // follows the inputs at the last click.
        mSelectedSourceType = fragmentSourcesSearch_sourceTypeCustomInputLayout.getText()
        mSelectedSearchTerm = fragmentSourcesSearch_searchTermCustomInputTextLayout.getText()

        if (view == fragmentSourcesSearch_buttonSearch) {

            var isValidTextInput = false

            // A website term passes if isValidWebUrl holds. Otherwise, for any type,
            // isInputTextValid decides.
            if (mSelectedSourceType == (getString(R.string.fragmentSourcesSearchReader_searchTypeWebsite))
                    && fragmentSourcesSearch_searchTermCustomInputTextLayout.isValidWebUrl()) {

                isValidTextInput = true
                Log.d(TAG, "Load the results for citation search for web site.")

            } else if (fragmentSourcesSearch_searchTermCustomInputTextLayout.isInputTextValid()) {

                isValidTextInput = true
                Log.d(TAG, "Load the results for citation search for books, chapters, journals and musical recordings.")
            }

            if (isValidTextInput) {

                if (mSelectedSourceType == getString(R.string.fragmentSourcesSearchReader_searchTypeWebsite)) {

                    // The lowercased label is sent, so a label reading "Website" goes out as
                    // "website". toLowerCase uses the default locale.
                    searchWebSource(mSelectedSourceType.toLowerCase(), mSelectedSearchTerm)

                } else {
                    // Non-website searches are not run here. The host receives the lowercased type
                    // and the term.
                    proceedToSearch(mSelectedSourceType.toLowerCase(), mSelectedSearchTerm)
                }
            }
        }
    }


    /*
     ****************************************************************************
     *  Custom Methods
     ****************************************************************************
     */
    private fun searchWebSource(sourceType: String, sourceTerm: String) {

        if (UiCommon.isNetworkConnected(activity!!)) {

            // The orientation is fixed while the request runs. Both response handlers undo it with
            // resetOrientationAfterDelay.
            fixOrientation()
            showProgressDialog(getString(R.string.FragmentAddSource_searchingMessage))
            // Stored before the request so that processSearchResults can pass the same values to
            // the host when several results return.
            mSourceType = sourceType
            mSourceTerm = sourceTerm
            requestCitationList(sourceType, sourceTerm)

        } else {
            UiCommon.showNetworkNotAvailableDialog(activity?.supportFragmentManager!!, context!!)
        }
    }

    private fun proceedToSearch(sourceType: String, sourceTerm: String) {

        // The button stays off until a text change or initUI turns it back on.
        disableSearch()

        fragmentCitationBaseInteractionListener?.onFragmentCitationSearchRequested(sourceType, sourceTerm)
    }

    private fun showSourceTypeSheet() {

        var prevSelectedSearchType: String? = null

        if (mSelectedSourceType.isNotEmpty()) {
            // The first letter is capitalized so that "book" is passed as "Book". An empty type
            // passes null.
            prevSelectedSearchType = mSelectedSourceType.capitalize()
        }

        BottomSheetDialogAddCitationSelectType.show(fragmentManager!!, this, prevSelectedSearchType)
    }

    private fun setSourceType() {

        // An empty type leaves the field showing its previous text.
        if (mSelectedSourceType.isNotEmpty()) {
            fragmentSourcesSearch_sourceTypeCustomInputLayout.setText(mSelectedSourceType)
        }
    }

    @Subscribe
    fun onSuccessfulCitationSearchWebsiteResponse(response: PWCitationResponse.CitationWebsiteResponse) {

        // The analytics event uses the lowercased term from the last click.
        pushSearchEventToAnalytics("Sources: Search Websites", "CrossRef",
                mSelectedSearchTerm.toLowerCase(), "website",
                "success")

        Log.d(TAG, "citation search for web type results list " + response)

        // The list is shown only while the application is in the foreground. Otherwise it is kept
        // in mCitationSearchResults and flagged with isWaitingToProcessSearchResult, and the UI is
        // not touched.
        if (WriterApplication.getInstance().isApplicationInForeground) {
            // The cast depends on filterIsInstance collecting its result into an ArrayList.
            processSearchResults(response.citationWebsites.filterIsInstance<PWCitationBase>() as ArrayList<PWCitationBase>)

        } else {
            mCitationSearchResults = response.citationWebsites.filterIsInstance<PWCitationBase>() as ArrayList<PWCitationBase>
            isWaitingToProcessSearchResult = true
        }

        // Releases the orientation fixed in searchWebSource. This runs whether or not the results
        // were processed.
        resetOrientationAfterDelay()
    }

    private fun openCitationResultsScreen() {

        // The single citation has already been stored by processSearchResults. Interaction 8053
        // goes to the host only when a network is available; otherwise the network dialog is
        // shown.
        if (UiCommon.isNetworkConnected(activity!!)) {
            fragmentCitationBaseInteractionListener?.onFragmentCitationBaseInteraction(
                    FragmentCitationBase.FragmentCitationBaseInteractions(8053))

        } else {
            UiCommon.showNetworkNotAvailableDialog(activity?.supportFragmentManager!!, context!!)
        }
    }

    override fun setNoResultMessage() {

        // The card stays visible until initUI runs again or onTextCleared hides it.
        fragmentSourcesSearch_cardViewNoResults.visibility = View.VISIBLE
        UiCommon.showSnackBar(fragmentSourcesSearch_mainLinearLayout, getString(R.string.fragmentFindSource_noResult_snackMessage))
    }

    @Subscribe
    fun onErrorResponse(error: PWErrorEvent) {

        hideProgressDialog()

        // Analytics are sent only while the fragment is in the foreground.
        if (isFragmentForeGround) {

            pushSearchEventToAnalytics("Sources: Search Databases", "WorldCat", mSelectedSearchTerm, mSelectedSourceType,
                    "failure", String.format(getString(R.string.analytics_debugMessageError), error.errorCode, error.errorMessage, error.errorDescription))
        }

        try {

            // Only error type -13 changes the screen. It re-enables the button when a term was
            // clicked and shows the no-result card. Other types change nothing beyond the progress
            // dialog and the orientation.
            when (error.errorType) {

                -13 -> {

                    if (mSelectedSearchTerm.isNotEmpty()) {
                        enableSearch()
                    }

                    setNoResultMessage()
                }
            }

        } catch (e: Exception) {
            Log.d(TAG, "Exception Occurred: " + e.message)
        }

        // Runs after the try block, so the orientation is released even when handling the error
        // throws.
        resetOrientationAfterDelay()
    }

    // For the website type, this checks the term and also sets or clears the input's error view as
    // a side effect. Every other type returns true and leaves the view untouched.
    private fun isValidUrl(): Boolean {

        if (mSelectedSourceType == (getString(R.string.fragmentSourcesSearchReader_searchTypeWebsite))) {

            if (!fragmentSourcesSearch_searchTermCustomInputTextLayout.isValidWebUrl()) {
                fragmentSourcesSearch_searchTermCustomInputTextLayout.setErrorMessage(
                        getString(R.string.fragmentSourcesSearch_errorTextInvalidWebUrl))
                fragmentSourcesSearch_searchTermCustomInputTextLayout.setErrorView(true)

                return false

            } else {
                fragmentSourcesSearch_searchTermCustomInputTextLayout.setErrorView()
            }
        }

        return true
    }
}
