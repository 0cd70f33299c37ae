/*
 * Shows the citations of the application's default project in a swipe-to-refresh list, lets the
 * user select some of them, and either emails the selection or asks for it to be deleted.
 * requestSourceList checks the network, the project and its citation style, then asks
 * PWProjectService for the list. The reply arrives later through the Otto @Subscribe handlers,
 * which stop the refresh indicator and switch between the empty, unsupported-style and list views.
 * The fetched list, the current selection and the citation style are kept in fields shared by view
 * setup, saved state, email, deletion analytics and accessibility code. onViewCreated must bind
 * the views before any of these run, since most steps look views up through requireView().
 */
package com.melvivik.writer.base.view.fragment.source

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.adapter.AdapterProjectSources
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.CustomExceptionHandlerLayout
import com.melvivik.writer.base.util.ui.DividerItemDecoration
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar
import com.melvivik.writer.base.view.activity.ActivityBase
import com.melvivik.writer.base.view.activity.source.ActivityGenerateEmail
import com.melvivik.writer.base.view.dialog.project.DialogSelectCitationStyle
import com.melvivik.writer.base.view.fragment.FragmentBase
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.citation.PWCitationBase
import com.melvivik.writer.lib.projects.model.citation.response.PWCitationResponse
import com.melvivik.writer.lib.projects.model.project.PWProjectStyle
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.squareup.otto.Subscribe

/**
 * Acts as its own click listener for the change-style button and as its own refresh listener for
 * the swipe layout.
 */
class FragmentSources : FragmentBase(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Null until a list has been fetched or restored. onViewCreated uses null to decide whether to
     * call requestSourceList, and requestSourceList sets it back to null before reloading.
     */
    private var mCitationList: ArrayList<PWCitationBase>? = null
    /**
     * Rebuilt by each updateCitationListAdapter call and null until the first list is shown, so
     * every use goes through a safe call.
     */
    private var mProjectSourceListAdapter: AdapterProjectSources? = null
    /**
     * Copy of the adapter's selection, taken at save, email and delete time. processAnalyticsEvent
     * reads it to log one event per citation and then empties it; requestSourceList also resets
     * it.
     */
    private var mSelectedCitationList: ArrayList<PWCitationBase> = ArrayList()
    private var mCustomExceptionHandlerLayout: CustomExceptionHandlerLayout? = null
    private var mRefreshLayout: SwipeRefreshLayout? = null
    private var mRecyclerView: RecyclerView? = null
    private var mTextSources: TextView? = null
    /**
     * True while the last shown actions bar had at least one selected source. It gates the
     * accessibility focus event and is cleared by setSourceCount.
     */
    private var flagSourcesSelected = false

    /**
     * Set only by requestSourceList from the default project. While it is null none of the
     * unsupported-style checks match, so the search and barcode buttons pass through.
     */
    private var citationStyle: PWProjectStyle? = null

    companion object {

        val TAG: String = FragmentSources::class.java.simpleName

        private const val KEY_PROJECT_CITATION_RESPONSE = "key_projects_citation_response"
        private const val KEY_PROJECT_CITATION_SELECTED_ITEMS = "key_projects_citation_selected_items"
        /**
         * Request code passed to startActivityForResult in sendEmail and matched again in
         * onActivityResult.
         */
        private const val KEY_REQ_SHARE_CITATIONS_VIA_EMAIL = 6969

        fun newInstance(): FragmentSources {
            return FragmentSources()
        }
    }


    /**
     * Swipe gesture from mRefreshLayout, which reloads through the same path as the first load.
     */
    override fun onRefresh() {
        Log.d(TAG, "OnRefresh called.")
        requestSourceList()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_sources, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views are kept in fields because later callbacks and network handlers use them. This
        // must happen before requestSourceList, which touches mRefreshLayout and mTextSources.
        mRefreshLayout = requireView().findViewById<View>(R.id.fragmentProjectSource_swipeToRefreshLayout) as SwipeRefreshLayout
        mRefreshLayout?.setOnRefreshListener(this)

        mRecyclerView = requireView().findViewById<View>(R.id.fragmentSources_sourcesListRecyclerView) as RecyclerView
        mTextSources = requireView().findViewById<View>(R.id.fragmentSources_sourceCountTextView) as TextView
        val linearLayoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        mRecyclerView?.layoutManager = linearLayoutManager
        mRecyclerView?.addItemDecoration(DividerItemDecoration(requireContext(),
                R.drawable.divider_recycler_view))

        // The search and barcode buttons both block the same three styles that requestSourceList
        // treats as unsupported. Any other style, or a null style, passes the request to the host
        // through the interaction listener.
        requireView().findViewById<LinearLayout>(R.id.fragmentSources_searchLinearLayout)
                .setOnClickListener {
                    if (fragmentBaseInteractionListener != null) {
                        // Searching is not offered for these citation styles
                        if (citationStyle == PWProjectStyle.APA || citationStyle == PWProjectStyle.HARVARD ||
                            citationStyle == PWProjectStyle.CHICAGO_TURABIAN) {

                            // citationStyle!! cannot fail here, because the condition above only
                            // matches a non-null style.
                            UiCommon.showAlertDialog(activity!!.supportFragmentManager,
                                    getString(R.string.fragmentSource_unsupportedCitationStyle_alert_title),
                                    String.format(getString(R.string.fragmentSource_unsupportedCitationStyle),
                                            DialogSelectCitationStyle.getCitationName(requireContext(),
                                                    citationStyle!!)))
                            // Returning here keeps the host from opening the search screen for an
                            // unsupported style.
                            return@setOnClickListener
                        }

                        fragmentBaseInteractionListener?.onFragmentBaseInteraction(
                                FragmentBase.FragmentBaseInteractions(FragmentBase.FragmentBaseInteractions.ACTION_OPEN_ADD_SOURCES))
                    }
                }

        requireView().findViewById<LinearLayout>(R.id.fragmentSources_barcodeReaderLinearLayout)
                .setOnClickListener {
                    if (fragmentBaseInteractionListener != null) {
                        // Barcode lookup is not offered for these citation styles
                        if (citationStyle == PWProjectStyle.APA || citationStyle == PWProjectStyle.HARVARD ||
                            citationStyle == PWProjectStyle.CHICAGO_TURABIAN) {

                            UiCommon.showAlertDialog(activity!!.supportFragmentManager,
                                    getString(R.string.fragmentSource_unsupportedCitationStyle_alert_title),
                                    String.format(getString(R.string.fragmentSource_unsupportedCitationStyle),
                                            DialogSelectCitationStyle.getCitationName(requireContext(),
                                                    citationStyle!!)))
                            return@setOnClickListener
                        }

                        fragmentBaseInteractionListener?.onFragmentBaseInteraction(
                                FragmentBase.FragmentBaseInteractions(FragmentBase.FragmentBaseInteractions.ACTION_OPEN_BARCODE_SCANNER))
                    }
                }

        // This button only asks the host for a confirmation. The actual delete runs when the host
        // later posts the callback handled in updateSourcesList.
        requireView().findViewById<LinearLayout>(R.id.fragmentSources_deleteSourcesLinearLayout)
                .setOnClickListener {
                    if (fragmentBaseInteractionListener != null) {
                        fragmentBaseInteractionListener?.onFragmentBaseInteraction(
                                FragmentBase.FragmentBaseInteractions(FragmentBase.FragmentBaseInteractions.ACTION_OPEN_SOURCE_DELETE_CONFIRMATION))
                    }
                }

        requireView().findViewById<LinearLayout>(R.id.fragmentSources_emailSourcesLinearLayout)
                .setOnClickListener {
                    // Email is sent only when the adapter exists and holds at least one selected
                    // source; otherwise the tap does nothing.
                    if (mProjectSourceListAdapter != null && mProjectSourceListAdapter?.getSelectedSources() != null
                            && !mProjectSourceListAdapter?.getSelectedSources()!!.isEmpty()) {
                        sendEmail()
                    }
                }

        requireView().findViewById<Button>(R.id.fragmentSourceChangeStyleButton).setOnClickListener(this)

        // The project service is initialised before the first requestSourceList call below.
        WriterApplication.instance.initializeProjectService()

        // After recreation the saved list and selection are read back. A missing selection becomes
        // an empty list, so later code never sees null.
        if (savedInstanceState != null) {
            mCitationList = savedInstanceState
                    .getParcelableArrayList(KEY_PROJECT_CITATION_RESPONSE)

            mSelectedCitationList = savedInstanceState
                    .getParcelableArrayList(KEY_PROJECT_CITATION_SELECTED_ITEMS) ?: ArrayList()
        }

        mCustomExceptionHandlerLayout = requireView().findViewById<View>(R.id.fragmentProjectSources_customExceptionHandlerLayout) as CustomExceptionHandlerLayout
        // The retry button of the inline error view, which hideMainView shows when offline, simply
        // repeats the request.
        mCustomExceptionHandlerLayout?.setCustomExceptionHandlerLayoutListener(object : CustomExceptionHandlerLayout.CustomExceptionHandlerLayoutListener {
            override fun reTry() {
                Log.d(TAG, "FragmentSources::retry called.")
                requestSourceList()
            }
        })

        // A restored list is shown directly, without a network call, and the selection restored
        // above is reapplied inside updateCitationListAdapter.
        if (mCitationList == null) {
            Log.d(TAG, "FragmentSources::Requesting source list.")
            requestSourceList()
        } else {
            updateCitationListAdapter(mCitationList!!)
            setSourceCount(mCitationList?.size ?: 0)
        }

        initializeActionBar()
    }

    /**
     * Saves the citation list even when it is null. The selection is saved only when an adapter
     * with a non-null selection exists, so a fragment that never showed a list stores no selection
     * key.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList(KEY_PROJECT_CITATION_RESPONSE, mCitationList)
        if (mProjectSourceListAdapter != null) {
            if (mProjectSourceListAdapter?.getSelectedSources() != null) {
                mSelectedCitationList = mProjectSourceListAdapter?.getSelectedSources() as ArrayList<PWCitationBase>

                outState.putParcelableArrayList(KEY_PROJECT_CITATION_SELECTED_ITEMS, mSelectedCitationList)
            }
        }
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()

        Log.d(TAG, "FragmentSources:onResume()")

        // Each resume logs a screen view, including a return from the email activity.
        val eventLogger = EventLogger.getInstance(requireContext())
        eventLogger.pushScreenViewEvent(requireActivity(), TAG, "Sources: Bibliography")

    }

    /**
     * Runs on view creation and again from updateSourcesList when the list is refreshed or the
     * default project has been processed.
     */
    private fun initializeActionBar() {
        requireView().findViewById<CustomActionBar>(R.id.fragmentSources_customActionBar)
                .setCustomActionBarListener(object : CustomActionBar.CustomActionBarListener {
            override fun onActionbarClicked(menuItem: CustomActionBar.MenuItem, bundle: Bundle?) {
                when (menuItem) {
                    // Tapping the title asks the host to open project selection, passing this
                    // fragment's TAG under bundle_key_fragment_name.
                    CustomActionBar.MenuItem.Title -> {
                        val mBundle = Bundle()
                        mBundle.putString("bundle_key_fragment_name", TAG)

                        fragmentBaseInteractionListener?.onFragmentBaseInteraction(
                                FragmentBase.FragmentBaseInteractions(FragmentBase.FragmentBaseInteractions.ACTION_OPEN_SELECT_PROJECT), mBundle)
                    }

                    CustomActionBar.MenuItem.More -> {
                        // The more-options menu is anchored to the action bar's right menu item.
                        val mRefView = requireView().findViewById<CustomActionBar>(R.id.fragmentSources_customActionBar)

                        openMoreOptions(mRefView.getRightMenuMoreItem())
                    }

                    else -> Log.d(TAG, "Clicked item: $menuItem")
                }
            }
        })

        // The title text comes from the FragmentBase helper, given the select-project string and
        // this fragment's TAG.
        setCustomActionbarTitleWithProjectName(requireView().findViewById(R.id.fragmentSources_customActionBar),
                getString(R.string.baseActionBar_titleSelectProject), true, false, TAG)

        requireView().findViewById<CustomActionBar>(R.id.fragmentSources_customActionBar).focusTitleView()

        // The select-project tooltip points at the same title item that received focus just above.
        showSelectProjectTooltip(requireView().findViewById<CustomActionBar>(R.id.fragmentSources_customActionBar).getTitleMenuItem())
    }

    /**
     * Offline state: hides the whole list area and lets the exception layout show its inline
     * network-unavailable message with a retry.
     */
    private fun hideMainView() {

        val mLinearLayout = requireView().findViewById<LinearLayout>(R.id.fragmentSources_mainViewLayout)
        mLinearLayout.visibility = View.GONE

        mCustomExceptionHandlerLayout?.showErrorInlineNetworkUnavailable()
    }

    /**
     * Counterpart of hideMainView, called by requestSourceList whenever the network is available.
     */
    private fun showMainView() {

        val mLinearLayout = requireView().findViewById<LinearLayout>(R.id.fragmentSources_mainViewLayout)
        mLinearLayout.visibility = View.VISIBLE

        mCustomExceptionHandlerLayout?.hideContainer()
    }

    /**
     * The four update methods below each set the same group of views: the empty-state block with
     * its message, the change-style button, the source list block and the count row. They differ
     * only in which views are visible and which message is shown. Here no project is selected, so
     * the change-style button stays invisible but keeps its space.
     */
    private fun updateViewWhenNoProjectSelected() {
        val mEmptyLinearLayout = requireView().findViewById<View>(R.id.fragmentProjectSources_emptySourceLinearLayout)

        mEmptyLinearLayout?.visibility = View.VISIBLE

        val mButton = requireView().findViewById<Button>(R.id.fragmentSourceChangeStyleButton)

        mButton?.visibility = View.INVISIBLE

        val emptyTextView = requireView().findViewById<TextView>(R.id.fragmentProjectSources_emptySourceTextView)
        emptyTextView.text = getText(R.string.fragmentSource_noProjectSelectedText)
        emptyTextView.typeface = UiCommon.getTypefaceMedium(requireContext())


        val mPrimaryLinearLayout = requireView().findViewById<LinearLayout>(R.id.fragmentCitationResults_sourcesLinearLayout)

        mPrimaryLinearLayout?.visibility = View.GONE

        val mSecondaryLinearLayout = requireView().findViewById<LinearLayout>(R.id.fragmentSources_sourceCountLinearLayout)

        mSecondaryLinearLayout?.visibility = View.INVISIBLE

    }

    /**
     * Same layout as the no-project state, but with the change-style button visible so the user
     * can reach project editing through onClick. citationStyle!! relies on requestSourceList
     * having set a non-null style before calling this.
     */
    private fun updateViewUnSupportedCitationStyle() {
        val mEmptyLinearLayout = requireView().findViewById<View>(R.id.fragmentProjectSources_emptySourceLinearLayout)

        mEmptyLinearLayout?.visibility = View.VISIBLE

        val mButton = requireView().findViewById<Button>(R.id.fragmentSourceChangeStyleButton)

        mButton?.visibility = View.VISIBLE

        val emptyTextView = requireView().findViewById<TextView>(R.id.fragmentProjectSources_emptySourceTextView)
        emptyTextView.text = String.format(getString(R.string.fragmentSource_unsupportedCitationStyle),
                DialogSelectCitationStyle.getCitationName(requireContext(), citationStyle!!))
        emptyTextView.typeface = UiCommon.getTypefaceMedium(requireContext())


        val mPrimaryLinearLayout = requireView().findViewById<LinearLayout>(R.id.fragmentCitationResults_sourcesLinearLayout)

        mPrimaryLinearLayout?.visibility = View.GONE

        val mSecondaryLinearLayout = requireView().findViewById<LinearLayout>(R.id.fragmentSources_sourceCountLinearLayout)

        mSecondaryLinearLayout?.visibility = View.INVISIBLE
    }

    /**
     * Empty project: hides the list and count row and shows the no-sources message. Reached from
     * an empty response and from an error of type -30.
     */
    private fun updateViewWhenNoSources() {

        val mEmptyLinearLayout = requireView().findViewById<View>(R.id.fragmentProjectSources_emptySourceLinearLayout)

        mEmptyLinearLayout?.visibility = View.VISIBLE

        val emptyTextView = requireView().findViewById<TextView>(R.id.fragmentProjectSources_emptySourceTextView)
        emptyTextView.text = getText(R.string.fragmentSource_noSourcesText)
        emptyTextView.typeface = UiCommon.getTypefaceMedium(requireContext())

        val mSecondaryLinearLayout = requireView().findViewById<LinearLayout>(R.id.fragmentSources_sourceCountLinearLayout)

        mSecondaryLinearLayout?.visibility = View.INVISIBLE

        val mPrimaryLinearLayout = requireView().findViewById<LinearLayout>(R.id.fragmentCitationResults_sourcesLinearLayout)

        mPrimaryLinearLayout?.visibility = View.GONE

        val mButton = requireView().findViewById<Button>(R.id.fragmentSourceChangeStyleButton)

        mButton?.visibility = View.INVISIBLE
    }

    /**
     * Hides the empty block and shows the list and count row. updateSourcesList calls it before
     * the reply arrives, so the list area is already visible while the refresh runs.
     */
    private fun updateViewWhenSourcesAvailable() {

        val mEmptyLinearLayout = requireView().findViewById<View>(R.id.fragmentProjectSources_emptySourceLinearLayout)

        mEmptyLinearLayout?.visibility = View.GONE

        val mSecondaryLinearLayout = requireView().findViewById<LinearLayout>(R.id.fragmentSources_sourceCountLinearLayout)
        mSecondaryLinearLayout?.visibility = View.VISIBLE

        val mPrimaryLinearLayout = requireView().findViewById<LinearLayout>(R.id.fragmentCitationResults_sourcesLinearLayout)
        mPrimaryLinearLayout?.visibility = View.VISIBLE

        val mButton = requireView().findViewById<Button>(R.id.fragmentSourceChangeStyleButton)

        mButton?.visibility = View.INVISIBLE
    }

    private fun hideSourcesActions() {
        val mLinearLayout = requireView().findViewById<LinearLayout>(R.id.fragmentSources_sourcesActionsLinearLayout)
        mLinearLayout.visibility = View.INVISIBLE

        // Recounting and the accessibility update happen only when the actions were last shown
        // with a selection. Once the adapter selection is empty, the flag drops to false, so no
        // focus event is sent.
        if (flagSourcesSelected) {
            val selectedSources = mProjectSourceListAdapter?.getSelectedSources()
            val size = selectedSources?.size ?: 0
            flagSourcesSelected = size > 0
            updateSourcesCountForAccessibility(size)
        }
    }

    /**
     * The accessibility labels of the delete and email buttons are rebuilt from the current count;
     * with 3 selected sources, 3 is formatted into both strings.
     */
    private fun showSourcesActions() {
        val mLinearLayout = requireView().findViewById<LinearLayout>(R.id.fragmentSources_sourcesActionsLinearLayout)
        mLinearLayout.visibility = View.VISIBLE

        val selectedSources = mProjectSourceListAdapter?.getSelectedSources()
        val selectedSourcesCount = selectedSources?.size ?: 0
        flagSourcesSelected = selectedSourcesCount > 0
        val mDeleteLinearLayout = requireView().findViewById<LinearLayout>(R.id.fragmentSources_deleteSourcesLinearLayout)

        var contentDescription = getString(R.string.fragmentSources_contentDescriptionRemoveSelectedCitations)
        contentDescription = String.format(contentDescription, selectedSourcesCount)

        mDeleteLinearLayout.contentDescription = contentDescription

        val mEmailLinearLayout = requireView().findViewById<LinearLayout>(R.id.fragmentSources_emailSourcesLinearLayout)
        contentDescription = getString(R.string.fragmentSources_contentDescriptionEmailISelectedCitations)
        contentDescription = String.format(contentDescription, selectedSourcesCount)
        mEmailLinearLayout.contentDescription = contentDescription

        updateSourcesCountForAccessibility(selectedSourcesCount)
    }

    /**
     * Builds the count label from the adapter's item count, for example 12, and appends the
     * selected-count text when selectedSourcesCount is above 0. All of this is skipped when
     * accessibility is off.
     */
    private fun updateSourcesCountForAccessibility(selectedSourcesCount: Int) {
        if (BlCommon.isAccessibilityEnabled(requireActivity())) {
            val sourcesCount = mProjectSourceListAdapter?.itemCount
            var contentDescription = getString(R.string.fragmentSources_contentDescriptionSourcesCount)
            contentDescription = String.format(contentDescription, sourcesCount)

            if (selectedSourcesCount > 0) {
                var selectedSourcesCountDescription = getString(R.string
                        .fragmentSources_contentDescriptionSelectedSourcesCount)
                selectedSourcesCountDescription = String.format(selectedSourcesCountDescription, selectedSourcesCount)

                contentDescription += selectedSourcesCountDescription
            }

            mTextSources?.contentDescription = contentDescription

            // Focus moves to the count view only while a selection exists, so a screen reader
            // reads the updated text.
            if (flagSourcesSelected) {
                val mTextSources = requireView().findViewById<TextView>(R.id.fragmentSources_sourceCountTextView)
                mTextSources.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            }
        }
    }

    private fun sendEmail() {
        // Overwrites mSelectedCitationList from the adapter so that processAnalyticsEvent logs the
        // emailed citations.
        mSelectedCitationList = mProjectSourceListAdapter?.getSelectedSources() as ArrayList<PWCitationBase>

        if (mSelectedCitationList.size > 0) {
            var citationResultsText = ""

            // Citations are joined with two HTML line breaks each, so three citations give c1
            // <br/><br/>c2 <br/><br/>c3 <br/><br/> as the attachment content.
            for (mCitation in mSelectedCitationList) {
                citationResultsText += mCitation.citation + " <br/><br/>"
            }

            Log.d(TAG, "Selected Citations: $citationResultsText")

            val projectName = WriterApplication.instance.defaultProject?.getProjectName()

            val subject = String.format(getString(R.string.fragmentSources_SetEmailSubject), projectName)
            val body = String.format(getString(R.string.fragmentSources_SetEmailBody), projectName)

            // The file name gets an underscore and the sanitized project name only when that name
            // is non-empty; otherwise it is sources_selected.html.
            var mProjectName = ""

            if (projectName != null) {
                mProjectName = BlCommon.retrieveSanitizedString(projectName)

                if (mProjectName != "") {
                    mProjectName = "_$mProjectName"
                }
            }

            val mFileName = "sources_selected" + mProjectName + ".html"

            // Analytics runs before the activity starts, and it empties mSelectedCitationList
            // after logging.
            processAnalyticsEvent("email_citation", "success")

            // ActivityGenerateEmail receives the subject, body, file name and attachment content
            // as extras. Its result comes back to onActivityResult under
            // KEY_REQ_SHARE_CITATIONS_VIA_EMAIL.
            val i = Intent(requireActivity(), ActivityGenerateEmail::class.java)
            i.putExtra("extra_mail_subject", subject)
            i.putExtra("extra_mail_body", body)
            i.putExtra("extra_attached_file_name", mFileName)
            i.putExtra("extra_attachment_content", citationResultsText)
            startActivityForResult(i, KEY_REQ_SHARE_CITATIONS_VIA_EMAIL)

            processAnalyticsEvent("email_citation", "success")

        } else {
            Log.d(TAG, "No sources selected.")
            UiCommon.showSnackBar(requireView().findViewById<LinearLayout>(R.id.fragmentSources_mainLinearLayout),
                    getString(R.string.fragmentSources_noSourcesSelected))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Any result code, including a cancel, hides the actions bar and clears the adapter's
        // selection.
        if (requestCode == KEY_REQ_SHARE_CITATIONS_VIA_EMAIL) {
            Log.d(TAG, "KEY_REQ_SHARE_CITATIONS_VIA_EMAIL. Received..")

            hideSourcesActions()
            mProjectSourceListAdapter?.resetSelectedSources()
        }
    }

    private fun requestSourceList() {

        // The reset happens only when a list was already shown. On the first call both fields are
        // null and nothing is cleared.
        if (mProjectSourceListAdapter != null && mCitationList != null) {
            mCitationList = null
            mSelectedCitationList = ArrayList()
            mProjectSourceListAdapter?.clearSourcesList()
            hideSourcesActions()
            mTextSources?.text = ""
        }

        // When offline, the spinner is cleared and the inline error view is swapped in instead of
        // asking the service.
        val isNetworkConnected = UiCommon.isNetworkConnected(activity!!)

        if (isNetworkConnected) {
            showMainView()
            // The indicator is cleared first and set to true only after a request is actually
            // sent, so the no-project and unsupported-style branches leave it off.
            mRefreshLayout?.isRefreshing = false
            val mProject = WriterApplication.instance.defaultProject

            if (mProject != null) {
                Log.d(TAG, "Get Project Citation Style" + mProject.getProjectStyle())
                citationStyle = mProject.getProjectStyle()

                // A null style returns without a request and with the refresh indicator cleared.
                if (citationStyle == null) {
                    return
                }

                if (citationStyle == PWProjectStyle.APA || citationStyle == PWProjectStyle.HARVARD
                        || citationStyle == PWProjectStyle.CHICAGO_TURABIAN) {
                    Log.d(TAG, "Unsupported Citation Style.")
                    updateViewUnSupportedCitationStyle()
                    return
                }

                Log.d(TAG, "Requesting source list.")
                // The reply is not returned here; it arrives later in
                // onSuccessfulCitationListResponse or onUnsuccessfulResponse.
                PWProjectService.requestCitationList(mProject.getProjectId())
                mRefreshLayout?.isRefreshing = true
            } else {
                updateViewWhenNoProjectSelected()
            }

        } else {
            mRefreshLayout?.isRefreshing = false
            hideMainView()

        }
    }

    /**
     * Otto delivers the citation list reply here. An empty list shows the no-sources view with a
     * count of 0. Otherwise the list is stored, a new adapter is built and the count becomes the
     * list size.
     */
    @Subscribe
    fun onSuccessfulCitationListResponse(response: PWCitationResponse.CitationsResponse) {
        var mSourcesCount = 0
        mRefreshLayout?.isRefreshing = false

        if (response.citations.isNotEmpty()) {
            updateViewWhenSourcesAvailable()
            // The cast keeps the same list object, so onSaveInstanceState later saves this list.
            mCitationList = response.citations as ArrayList<PWCitationBase>
            Log.d(TAG, "Successful Sources Response:" + response.citations)
            updateCitationListAdapter(mCitationList!!)
            mSourcesCount = response.citations.size

        } else {
            updateViewWhenNoSources()
            Log.d(TAG, "Empty Source Response.")
        }

        setSourceCount(mSourcesCount)
    }

    /**
     * Each call builds a new adapter around the given list. The listener reacts only to the
     * selection count, showing the actions bar for 1 or more and hiding it for 0. The stored
     * selection is applied last, so a restored selection reappears.
     */
    private fun updateCitationListAdapter(citationList: ArrayList<PWCitationBase>) {
        mProjectSourceListAdapter = AdapterProjectSources(citationList, object : AdapterProjectSources.AdapterProjectSourcesListener {
            override fun onItemClicked(source: PWCitationBase, isSelected: Boolean) {
                Log.d(TAG, "Selected Citation Name: " + source.citation)
            }

            override fun onSelectedItems(itemCount: Int, selectedSourceList: MutableList<PWCitationBase>) {
                Log.d(TAG, "Selected Items: $itemCount")

                if (itemCount > 0) {
                    showSourcesActions()
                } else {
                    hideSourcesActions()
                }
            }
        })

        mProjectSourceListAdapter?.notifyDataSetChanged()
        mRecyclerView?.adapter = mProjectSourceListAdapter

        mProjectSourceListAdapter?.setSelectedSources(mSelectedCitationList)
    }

    private fun setSourceCount(sourcesCount: Int) {
        // The two spaces between number and word are part of the text: 1 gives "1  source", while
        // 0 and 5 give "0  sources" and "5  sources".
        var mText: String? = "$sourcesCount  sources"

        if (sourcesCount == 1) {
            mText = "$sourcesCount  source"
        }

        mTextSources?.text = mText

        // A new count ends any pending selection focus, so the next hideSourcesActions skips its
        // accessibility update.
        if (flagSourcesSelected) {
            flagSourcesSelected = false
        }

        // With accessibility on, the plain count is also set as the label and announced aloud.
        if (BlCommon.isAccessibilityEnabled(requireActivity())) {
            var contentDescription = getString(R.string.fragmentSources_contentDescriptionSourcesCount)
            contentDescription = String.format(contentDescription, sourcesCount)
            mTextSources?.contentDescription = contentDescription
            BlCommon.announceForAccessibility(requireActivity(), contentDescription)
        }
    }

    /**
     * Otto delivers any PWErrorEvent here, and the combined message is only logged. Type -30 shows
     * the no-sources view without a snackbar. Every other type shows the generic error snackbar,
     * and type -32 also logs delete_citation failure events for the citations held in
     * mSelectedCitationList.
     */
    @Subscribe
    fun onUnsuccessfulResponse(errorEvent: PWErrorEvent) {

        // Both the progress dialog from a delete and the refresh indicator are stopped, since the
        // error may follow either request.
        hideProgressDialog()

        mRefreshLayout?.isRefreshing = false

        val mErrorMessage = getString(R.string.dialogCustom_ErrorMessageDefaultText) + ' ' +
                errorEvent.errorMessage

        Log.d(TAG, mErrorMessage)

        if (errorEvent.errorType == -30) {
            updateViewWhenNoSources()
        } else {
            if (errorEvent.errorType == -32) {

                val mDebugMessage = String.format(
                        getString(R.string.analytics_debugMessageError),
                        errorEvent.errorCode,
                        errorEvent.errorMessage,
                        errorEvent.errorDescription)

                processAnalyticsEvent("delete_citation", "failure", mDebugMessage)
            }

            UiCommon.showSnackBarWithGenericError(requireActivity(),
                    requireView().findViewById<LinearLayout>(R.id.fragmentSources_mainLinearLayout))
        }
    }

    /**
     * After a successful delete, the feedback is spoken when accessibility is on and shown as a
     * snackbar otherwise. Analytics must run before requestSourceList, because the reload empties
     * mSelectedCitationList, which still holds the citations chosen for deletion.
     */
    @Subscribe
    fun onSuccessfulDeleteCitationListResponse(response: PWCitationResponse.DeleteCitationsResponse) {
        hideProgressDialog()

        Log.d(TAG, "Delete citation(s) successful: " + response.responseCode + ".")

        if (BlCommon.isAccessibilityEnabled(requireActivity())) {

            BlCommon.announceForAccessibility(requireActivity(),
                    getString(R.string.fragmentCitationDeleteSuccess_message))
        } else {
            UiCommon.showSnackBar(requireView().findViewById<LinearLayout>(R.id.fragmentSources_mainLinearLayout),
                    getString(R.string.fragmentCitationDeleteSuccess_message))
        }

        processAnalyticsEvent("delete_citation", "success")

        requestSourceList()
    }

    /**
     * Handles callbacks posted by the host activity, where the numeric action selects what
     * happens. The actions bar is hidden after every callback, whichever branch ran.
     */
    @Subscribe
    fun updateSourcesList(callback: ActivityBase.ActivityBaseCallback) {
        Log.d(TAG, "Received[FragmentSources]:${callback.callbackAction}")

        when (callback.callbackAction) {

            // Logged as ACTION_REFRESH_SOURCE_LIST: refreshes the title, then reloads when a
            // default project exists and shows the no-project view otherwise.
            9966 -> {
                Log.d(TAG, "FragmentSources:ACTION_REFRESH_SOURCE_LIST")

                initializeActionBar()

                if (WriterApplication.instance.defaultProject != null) {
                    updateViewWhenSourcesAvailable()
                    requestSourceList()
                } else {
                    updateViewWhenNoProjectSelected()
                }
            }

            // Deletes the current selection. It copies the selection into mSelectedCitationList
            // for later analytics, collects the non-null ids and sends them in one request; a
            // selection whose ids are all null sends an empty list. The progress dialog is closed
            // by the delete success or error handler.
            9967 -> {
                val isNetworkConnected = UiCommon.isNetworkConnected(requireActivity())

                if (isNetworkConnected) {
                    showProgressDialog()

                    val mSelectedCitationIdList = ArrayList<String>()

                    mSelectedCitationList = mProjectSourceListAdapter?.getSelectedSources() as ArrayList<PWCitationBase>

                    mSelectedCitationList.filter { item -> item.id != null }
                            .mapTo(mSelectedCitationIdList) { item -> item.id!! }

                    PWProjectService.deleteCitationListItem(mSelectedCitationIdList)
                } else {
                    // When offline, the selection is dropped and a dialog tells the user that the
                    // network is unavailable.
                    mProjectSourceListAdapter?.resetSelectedSources()
                    UiCommon.showNetworkNotAvailableDialog(activity?.supportFragmentManager!!, requireContext())
                }
            }

            // Logged as ACTION_DEFAULT_PROJECT_PROCESSED: only the action bar title is refreshed.
            9973 -> {
                Log.d(TAG, "ActivityHome:ACTION_DEFAULT_PROJECT_PROCESSED")
                initializeActionBar()
            }

            else -> Log.d(TAG, "ELSE:Received[FragmentSources]:${callback.callbackAction}")
        }

        hideSourcesActions()
    }

    /**
     * Logs one citation event per entry in mSelectedCitationList, carrying the project id, project
     * name, status and optional debug message, then replaces the list with an empty one. With no
     * entries, nothing is logged.
     */
    private fun processAnalyticsEvent(eventKey: String, responseStatus: String,
                                      debugMessage: String? = null) {

        // Empty strings are reported when there is no default project.
        var mProjectId: String = ""
        var mProjectName: String = ""

        val mProject = WriterApplication.instance.defaultProject

        if (mProject != null) {
            mProjectId = mProject.getProjectId()
            mProjectName = mProject.getProjectName()
        }

        for (mCitation in mSelectedCitationList) {

            // A null citation text is logged as an empty string, and a 150-character text becomes
            // its first 97 characters plus three dots.
            var mCitationText: String? = mCitation.citation ?: ""

            // Long citations are shortened to 100 characters including the ellipsis
            if (mCitationText!!.length > 100) {
                mCitationText = mCitationText.substring(0, 100 - 3) + "..."
            }

            // A missing publication type is logged as an empty string.
            val mCitationTypeText = mCitation.pubType?.pubType ?: ""

            val eventLogger = EventLogger.getInstance(requireActivity())
            eventLogger.pushCitationEvent(requireActivity(), TAG,
                    eventKey, "Sources: Bibliography", mProjectId,
                    mProjectName, responseStatus,
                    mCitationText, mCitationTypeText, debugMessage)
        }

        // Clearing here means a second call without a new selection logs nothing.
        mSelectedCitationList = ArrayList()
    }

    override fun onClick(view: View?) {
        // Only the change-style button registers this listener. It asks the host to open project
        // editing and is reachable from the unsupported-style view.
        if (view == requireView().findViewById<Button>(R.id.fragmentSourceChangeStyleButton)) {
            if (this.fragmentBaseInteractionListener != null) {
                fragmentBaseInteractionListener?.onFragmentBaseInteraction(
                        FragmentBase.FragmentBaseInteractions(FragmentBase.FragmentBaseInteractions.ACTION_OPEN_PROJECT_EDIT))
            }
        }
    }

}
