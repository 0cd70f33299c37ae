/*
 * Shows a full-screen dialog that cannot be cancelled by back or outside taps, lists the citation
 * sources of the default project, and hands the source the user taps to a
 * DialogSelectSourceListener before dismissing. Loading starts with
 * PWProjectService.requestCitationList. The results come back as events on the bus, which the
 * fragment joins in onAttach and leaves in onDetach, and the two @Subscribe methods then fill the
 * list or show an error. mSources holds the last loaded list: onStart requests a new one when it
 * is null and otherwise rebuilds the adapter from it. The list survives recreation through the
 * saved-instance Bundle, and pull-to-refresh and the retry button both go through requestSources.
 */
package com.melvivik.writer.base.view.dialog.note

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.adapter.note.AdapterSelectSource
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.CustomExceptionHandlerLayout
import com.melvivik.writer.base.util.ui.DividerItemDecoration
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.projects.model.citation.PWCitationBase
import com.melvivik.writer.lib.projects.model.citation.response.PWCitationResponse
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.squareup.otto.Subscribe

class DialogSelectSource : DialogFragment(), SwipeRefreshLayout.OnRefreshListener {

    private var mListener: DialogSelectSourceListener? = null

    /**
     * Last non-empty list delivered by a response. Null means none is held, which makes onStart
     * request the sources again instead of rebuilding the adapter.
     */
    private var mSources: ArrayList<PWCitationBase>? = null

    private var mCustomExceptionHandlerLayout: CustomExceptionHandlerLayout? = null

    private var mSwipeRefreshLayout: SwipeRefreshLayout? = null
    /**
     * Replaced on each call to updateSourcesAdapter. When both it and mSources exist,
     * requestSources uses it to clear the rows shown before a new request.
     */
    private var mSourcesAdapter: AdapterSelectSource? = null
    private var mRecyclerView: RecyclerView? = null

    /**
     * Called by the companion show() before the dialog is attached. onAttach later overwrites the
     * value with the hosting context.
     */
    private fun setDialogSelectSourceListener(dialogSelectSourceListener: DialogSelectSourceListener) {
        this.mListener = dialogSelectSourceListener
    }

    interface DialogSelectSourceListener {
        fun onSourceSelected(source: PWCitationBase)
    }

    /**
     * Runs on every start, so a fragment recreated with a restored mSources shows its list without
     * a network call. The window is stretched to fill the screen first.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        if(mSources == null) {
            Log.d(TAG, "DialogSelectSource::onStart requesting sources.")
            requestSources()
        } else {
            updateSourcesAdapter(mSources!!)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme_DefaultDialogTheme)

        WriterApplication.getInstance().initializeProjectService()

        // Gets back the list saved by onSaveInstanceState. If null was saved, mSources stays null
        // and onStart loads again.
        if(savedInstanceState != null) {
            mSources = savedInstanceState.getParcelableArrayList(KEY_PROJECT_SOURCES_RESPONSE)
        }

        // Announces the screen label 100 ms later. The isAdded check skips the announcement if the
        // fragment was removed in the meantime, because getString and requireActivity need an
        // attached fragment.
        val announceScreenNameHandler = Handler()
        announceScreenNameHandler.postDelayed({
            if (!isAdded) return@postDelayed
            BlCommon.announceForAccessibility(requireActivity(), getString(R.string.dialogSelectSource_contentDescriptionScreenLabel))
        }, ACCESSIBILITY_SCREEN_NAME_ANNOUNCE_WAIT_INTERVAL)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelableArrayList(KEY_PROJECT_SOURCES_RESPONSE, mSources)

        super.onSaveInstanceState(outState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_select_source, container)
        // Back presses and outside taps do nothing, so the cancel row wired in onViewCreated and
        // picking a source are the only ways to close the dialog.
        dialog?.setCancelable(false)
        dialog?.setCanceledOnTouchOutside(false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<LinearLayout>(R.id.dialogSelectSource_cancelButtonLinearLayout)
            ?.setOnClickListener { dismiss() }

        mSwipeRefreshLayout = view.findViewById(R.id.dialogSelectSource_swipeRefreshLayout)
        mSwipeRefreshLayout?.setOnRefreshListener(this)

        mRecyclerView = view.findViewById(R.id.dialogSelectSource_recyclerView)
        mRecyclerView?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        mRecyclerView?.addItemDecoration(DividerItemDecoration(requireActivity(), R.drawable.divider_recycler_view))

        // The error layout's retry button sends a new request through the same path as
        // pull-to-refresh.
        mCustomExceptionHandlerLayout = requireView().findViewById<View>(R.id.activitySelectProject_customExceptionHandlerLayout) as CustomExceptionHandlerLayout
        mCustomExceptionHandlerLayout?.setCustomExceptionHandlerLayoutListener(object : CustomExceptionHandlerLayout.CustomExceptionHandlerLayoutListener {
            override fun reTry() {
                Log.d(TAG, "DialogSelectSource::retry called.")
                requestSources()
            }
        })

        // With accessibility on, the toolbar title is made focusable and is sent a focus event
        // 2000 ms later so focus lands on it. The delayed lookup uses ?. so a missing view is
        // skipped.
        if (BlCommon.isAccessibilityEnabled(requireActivity())) {
            requireView().findViewById<LinearLayout>(R.id.dialogSelectSource_toolBarTitleLinearLayout).isFocusable = true
            requireView().findViewById<LinearLayout>(R.id.dialogSelectSource_toolBarTitleLinearLayout).isFocusableInTouchMode = true
            val focusViewHandler = Handler()
            focusViewHandler.postDelayed({
                view.findViewById<LinearLayout>(R.id.dialogSelectSource_toolBarTitleLinearLayout)?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED) }, 2000)
        }
    }

    override fun onResume() {
        super.onResume()

        val tracker = EventLogger.getInstance(requireActivity())
        tracker.pushScreenViewEvent(requireActivity(), TAG, "Projects: Select Source")
    }

    /**
     * Bus registration happens here, so responses are delivered only while the fragment is
     * attached. The hosting context must implement DialogSelectSourceListener or a
     * RuntimeException is thrown, and it replaces any listener set by show().
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        BusManager.register(this)

        if (context is DialogSelectSourceListener) {
            setDialogSelectSourceListener(context)
        } else {
            throw RuntimeException(context.toString() + " must implement DialogSelectSourceListener")
        }
    }

    /**
     * Dropping the listener and leaving the bus before super.onDetach keeps later responses from
     * reaching a detached fragment.
     */
    override fun onDetach() {
        this.mListener = null
        BusManager.unregister(this)
        super.onDetach()
    }

    override fun onRefresh() {
        Log.d(TAG, "onRefresh.")
        requestSources()
    }

    private fun requestSources() {

        // Old rows are cleared only when both an adapter and a cached list exist. On a first load
        // nothing is cleared.
        if(mSourcesAdapter != null
                && mSources != null) {
            mSources = null
            (mSourcesAdapter!!).clearSourcesList()
        }

        // With a connection and a default project, the list is shown and the request goes out.
        // With no default project, the default inline error is shown. With no connection, the
        // network-unavailable error is shown.
        if(UiCommon.isNetworkConnected(requireActivity())) {
            showMainView()

            val defaultProject = WriterApplication.getInstance().getDefaultProject()
            if(defaultProject != null) {
                Log.d(TAG, "Requesting sources list.")
                PWProjectService.requestCitationList(defaultProject.getProjectId())

                mSwipeRefreshLayout?.isRefreshing = true
            } else {
                mSwipeRefreshLayout?.isRefreshing = false
                hideMainView(true)
            }
        } else {
            mSwipeRefreshLayout?.isRefreshing = false
            hideMainView(false)
        }
    }

    /**
     * Every CitationsResponse posted on the bus lands here. A non-empty list is stored in mSources
     * and displayed. An empty one shows the no-sources text and leaves mSources as it was.
     */
    @Subscribe
    fun onSuccessfulCitationListResponse(sourcesResponse: PWCitationResponse.CitationsResponse) {
        mSwipeRefreshLayout?.isRefreshing = false

        if(sourcesResponse.citations.isNotEmpty()) {
            mSources = sourcesResponse.citations as ArrayList<PWCitationBase>
            Log.d(TAG, "Successful Sources Response:" + sourcesResponse.citations)
            updateSourcesAdapter(mSources!!)
        } else {
            showEmptySourcesMessage()
            Log.d(TAG, "Empty Source Response.")
        }
    }

    /**
     * Logs the default error text joined with the event's message, where a null message adds
     * nothing. Only errorType -30 switches to the default inline error; any other type just stops
     * the spinner.
     */
    @Subscribe
    fun onUnsuccessfulSourceListResponse(errorEvent: PWErrorEvent) {
        mSwipeRefreshLayout?.isRefreshing = false

        val errorResponseBuilder = StringBuilder(getString(R.string.dialogCustom_ErrorMessageDefaultText))
        errorResponseBuilder.append(" ")
                .append(errorEvent.errorMessage ?: "")
        Log.d(TAG, errorResponseBuilder.toString())

        when (errorEvent.errorType) {
            -30 -> this.hideMainView(true)
        }
    }

    /**
     * The flag picks which inline error CustomExceptionHandlerLayout shows: true gives the default
     * message, false the network-unavailable one. The list and the empty text are hidden in both
     * cases.
     */
    private fun hideMainView(isNetworkAvailable: Boolean) {

        requireView().findViewById<RecyclerView>(R.id.dialogSelectSource_recyclerView).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.activitySelectProject_noSourcesTextView).visibility = View.GONE

        if(isNetworkAvailable) {
            mCustomExceptionHandlerLayout?.showErrorInlineWithDefaultErrorMessage(false)
        } else {
            mCustomExceptionHandlerLayout?.showErrorInlineNetworkUnavailable()
        }
    }

    /**
     * Hides the list and the error layout so only the no-sources text remains.
     */
    private fun showEmptySourcesMessage() {
        requireView().findViewById<RecyclerView>(R.id.dialogSelectSource_recyclerView).visibility = View.GONE
        mCustomExceptionHandlerLayout?.hideContainer()

        requireView().findViewById<TextView>(R.id.activitySelectProject_noSourcesTextView).visibility = View.VISIBLE
    }

    /**
     * Reverses hideMainView and showEmptySourcesMessage, leaving only the list visible.
     */
    private fun showMainView() {

        requireView().findViewById<RecyclerView>(R.id.dialogSelectSource_recyclerView).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.activitySelectProject_noSourcesTextView).visibility = View.GONE

        mCustomExceptionHandlerLayout?.hideContainer()
    }

    /**
     * Each call builds a new AdapterSelectSource over the given list. A tap logs the source,
     * passes it to the listener if one is attached, and then dismisses the dialog.
     */
    private fun updateSourcesAdapter(sources: ArrayList<PWCitationBase>) {

        mSourcesAdapter = AdapterSelectSource(sources) { source ->
            Log.d(TAG, "Clicked Source Name: " + source.citation + ", ID: " + source.id)
            mListener?.onSourceSelected(source)
            dismiss()
        }

        mRecyclerView?.adapter = mSourcesAdapter
    }

    companion object {

        private val TAG = DialogSelectSource::class.java.simpleName
        private val ACCESSIBILITY_SCREEN_NAME_ANNOUNCE_WAIT_INTERVAL: Long = 100
        private val KEY_PROJECT_SOURCES_RESPONSE = "key_projects_sources_response"

        /**
         * Entry point for callers. It sets the listener, then shows the dialog under the TAG tag.
         */
        fun show(supportFragmentManager: FragmentManager, dialogSelectSourceListener: DialogSelectSourceListener) {
            val dialogSelectSource = DialogSelectSource()
            dialogSelectSource.setDialogSelectSourceListener(dialogSelectSourceListener)
            dialogSelectSource.show(supportFragmentManager, TAG)
        }
    }
}
