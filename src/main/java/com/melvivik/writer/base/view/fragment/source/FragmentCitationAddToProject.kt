/*
 * Shows a citation picked earlier, formats it through the citation generation service in the
 * default project's style, and lets the user save it to that project. onViewCreated takes the
 * shared citation from the application object and starts generation. The result comes back through
 * the PWGenerateCitationCallback methods, which fill the text view and enable the save button.
 * Saving sends a request through PWProjectService, and its outcome arrives on Otto-subscribed
 * handlers. These either report to the host listener at once or set flags that onResume acts on
 * when the screen returns.
 */
package com.melvivik.writer.base.view.fragment.source

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.bl.AddCitationToProjectAssembler
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar
import com.melvivik.writer.base.view.dialog.DialogCustomAlert
import com.melvivik.writer.base.view.dialog.DialogCustomAlertBase
import com.melvivik.writer.base.view.fragment.FragmentBase
import com.melvivik.writer.lib.citation.model.PWCitationBase
import com.melvivik.writer.lib.citation.model.PWCitationBook
import com.melvivik.writer.lib.citation.model.PWCitationChapter
import com.melvivik.writer.lib.citation.model.PWCitationJournal
import com.melvivik.writer.lib.citation.model.PWCitationMusicalRecording
import com.melvivik.writer.lib.citation.model.PWCitationWebsite
import com.melvivik.writer.lib.citation.net.PWCitationGenerationService
import com.melvivik.writer.lib.citation.tool.callback.PWGenerateCitationCallback
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.citation.PWAddCitationToProject
import com.melvivik.writer.lib.projects.model.citation.response.PWCitationResponse
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.squareup.otto.Subscribe

/**
 * Implements the generation callback, swipe-refresh listener and dialog listener itself, so `this`
 * is passed straight to the citation generation service and to the select-project warning dialog.
 */
class FragmentCitationAddToProject : FragmentCitationBase(), PWGenerateCitationCallback,
    SwipeRefreshLayout.OnRefreshListener, DialogCustomAlertBase.FragmentDialogCustomListener {

    /**
     * Holds the generated citation, rendered from HTML; stays null until onViewCreated finds it in
     * the layout.
     */
    private var mCitationSelected: TextView? = null
    /**
     * Captured once in onViewCreated from the application's citationSearch. Its source string
     * picks the generation and save branch, and its concrete type picks the name sent to
     * analytics.
     */
    private var mCitationBase: PWCitationBase? = null
    /**
     * Disabled while a citation is being generated; only a successful generation or an
     * unrecognised source enables it again.
     */
    private var mSaveButton: Button? = null
    /**
     * Set after every save attempt and by the failure handler. The next onResume clears it, hides
     * the progress dialog and sends interaction 8052 to the host listener.
     */
    private var mIsRequestSent = false
    /**
     * Set only when a save succeeds while the application is not in the foreground, so onResume
     * can finish the flow later.
     */
    private var mIsWaitingToSuccess = false
    /**
     * Stays FragmentSearchCitationResults.TAG unless the argument bundle supplies another name.
     */
    private var mPredecessorFragmentName: String = FragmentSearchCitationResults.TAG

    companion object {

        /**
         * Passed to the select-project warning dialog; onDialogButtonClicked ignores the code and
         * branches only on the button name.
         */
        private const val REQ_CODE_SELECT_PROJECT_WARNING: Int = 8779

        /**
         * Used as the log tag, the analytics screen name and the fragment name placed in the
         * select-project payload.
         */
        val TAG: String = FragmentCitationAddToProject::class.java.simpleName

        /**
         * Creates the fragment with no arguments, so the predecessor name keeps its default.
         */
        fun newInstance(): FragmentCitationAddToProject {
            return FragmentCitationAddToProject()
        }

        /**
         * Stores the caller's fragment name under the key that onViewCreated reads back and that
         * the success path echoes in its payload.
         */
        fun newInstance(predecessorFragmentName: String): FragmentCitationAddToProject {
            val fragment = FragmentCitationAddToProject()
            val bundle = Bundle()
            bundle.putString("bundle_key_parent_fragment_name", predecessorFragmentName)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_selectitem_save, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null) {
            // The default argument covers a bundle that exists but lacks the key, which gives the
            // same value as having no bundle at all.
            mPredecessorFragmentName = arguments!!.getString(
                "bundle_key_parent_fragment_name", FragmentSearchCitationResults.TAG
            )
            Log.d(TAG, "PREDECESSOR_FRAGMENT_NAME: $mPredecessorFragmentName")
        }

        mCitationSelected = requireView().findViewById<View>(R.id.fragmentSaveCitation_selectedCitationItemTextView) as TextView
        // Later saves read citationSearch again instead of this field, so a change to it after
        // this point affects saving but not generation.
        mCitationBase = WriterApplication.instance.citationSearch
        mSaveButton = requireView().findViewById<View>(R.id.fragmentSaveCitation_saveButton) as Button
        mSaveButton?.setOnClickListener { v -> saveSelectedCitation() }
        // Starts generation at once, which disables the save button until a formatted citation
        // arrives.
        generateCitation()
        initializeActionBar()
    }

    override fun onResume() {
        super.onResume()

        // Set by the success handler when the response arrives in the background. Finishing here
        // sends 8054 with the same predecessor payload that the foreground path adds. Clearing
        // mIsRequestSent first keeps the next block from also sending 8052.
        if (mIsWaitingToSuccess) {
            mIsWaitingToSuccess = false
            mIsRequestSent = false
            hideProgressDialog()
            if (fragmentCitationBaseInteractionListener != null) {
                val eventPayload = Bundle()
                eventPayload.putString(
                    "bundle_key_parent_fragment_name", mPredecessorFragmentName
                )
                fragmentCitationBaseInteractionListener!!.onFragmentCitationBaseInteraction(
                    FragmentCitationBase.FragmentCitationBaseInteractions(8054, eventPayload)
                )
            }
        }

        // Set when a save was attempted or failed. Returning to the screen dismisses any leftover
        // progress dialog and reports 8052.
        if (mIsRequestSent) {
            mIsRequestSent = false
            hideProgressDialog()
            if (fragmentCitationBaseInteractionListener != null) fragmentCitationBaseInteractionListener!!.onFragmentCitationBaseInteraction(
                FragmentCitationBase.FragmentCitationBaseInteractions(8052)
            )
        }

        // Push screen event to Google Tag Manager.
        val eventLogger = EventLogger.getInstance(context!!)
        // Runs on every resume, so a return from the background logs another screen view.
        eventLogger.pushScreenViewEvent(activity!!, TAG, "Sources: Add to Project")
    }

    /**
     * Receives the formatted citation as HTML from the generation service.
     */
    override fun onGenerateCitationSuccess(citationSuccess: String) {
        // API 24 and above need an explicit mode flag; older versions only offer the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mCitationSelected?.text = Html.fromHtml(citationSuccess, Html.FROM_HTML_MODE_LEGACY)
        } else {
            mCitationSelected?.text = Html.fromHtml(citationSuccess)
        }

        // This is the only place where a generated citation enables saving.
        mSaveButton?.isEnabled = true
        hideProgressDialog()
    }

    /**
     * The save button stays disabled here, so the user must refresh or reselect a project to try
     * again.
     */
    override fun onGenerateCitationError(errorEvent: PWErrorEvent?) {
        Log.d(TAG, "Error occurred:" + errorEvent?.errorMessage)
        hideProgressDialog()

        UiCommon.showSnackBarWithGenericError(activity!!, requireView().findViewById<LinearLayout>(R.id.fragmentSaveCitation_mainLinearLayout))
    }

    /**
     * Called after project selection. A selected project regenerates the citation in that
     * project's style.
     */
    fun refreshAddToProjectScreen(isProjectSelected: Boolean) {
        Log.d(TAG, "IsProjectSelected: $isProjectSelected")
        hideProgressDialog()

        if (isProjectSelected) {
            Log.d(TAG, "Refreshing add to project screen.")
            generateCitation()
        } else {
            // Shows the warning only when nothing is selected and there is no default project.
            // With a default project in place, this branch does nothing.
            val defaultProject = WriterApplication.instance.defaultProject
            if (defaultProject == null) {
                Log.d(TAG, "Project not selected. Showing the warning dialog....")
                DialogCustomAlert.showSelectProjectWarningDialog(
                    activity?.supportFragmentManager!!, REQ_CODE_SELECT_PROJECT_WARNING, this
                )
            }
        }

        // Rebuilds the action bar on every call so the title shows the current project name.
        initializeActionBar()
    }

    /**
     * Swipe-to-refresh regenerates the citation with the current default project's style.
     */
    override fun onRefresh() {
        Log.d(TAG, "OnRefresh called.")
        generateCitation()
    }

    /**
     * Maps the warning dialog's buttons to host interactions: "go_back" sends 8055 and
     * "select_project" sends 8056. Any other button name does nothing.
     */
    override fun onDialogButtonClicked(buttonWhich: String, requestCode: Int) {
        if (buttonWhich == "go_back") {
            if (fragmentCitationBaseInteractionListener != null) fragmentCitationBaseInteractionListener!!.onFragmentCitationBaseInteraction(
                FragmentCitationBase.FragmentCitationBaseInteractions(8055)
            )
        } else if (buttonWhich == "select_project") {
            if (fragmentCitationBaseInteractionListener != null) {
                fragmentCitationBaseInteractionListener!!.onFragmentCitationBaseInteraction(
                    FragmentCitationBase.FragmentCitationBaseInteractions(8056)
                )
            }
        }
    }

    /**
     * Delivered through the Otto bus after PWProjectService finishes a request started by
     * saveSelectedCitation.
     */
    @Subscribe
    fun onSuccessfulAddCitationToProjectResponse(response: PWCitationResponse.AddToProjectResponse) {
        Log.d(
            TAG, "Successfully Added citation to the project: " + response.responseCode
        )
        // Analytics is logged before the foreground check, so a success is recorded even when
        // finishing is deferred.
        processAnalyticsEvent("add_citation", "success")

        // When in the foreground, the handler finishes at once and returns to the predecessor
        // screen with its name in the payload. Otherwise it leaves the work for onResume.
        if (WriterApplication.instance.isApplicationInForeground) {
            hideProgressDialog()

            // Just open previous screen.
            if (fragmentCitationBaseInteractionListener != null) {
                val eventPayload = Bundle()
                eventPayload.putString(
                    "bundle_key_parent_fragment_name", mPredecessorFragmentName
                )
                fragmentCitationBaseInteractionListener!!.onFragmentCitationBaseInteraction(
                    FragmentCitationBase.FragmentCitationBaseInteractions(
                        8054,
                        eventPayload
                    )
                )
            }
        } else {
            // Finish once the app is back in the foreground.
            mIsWaitingToSuccess = true
        }
    }

    /**
     * Also reached through the Otto bus, for a failed add-to-project request.
     */
    @Subscribe
    fun onUnsuccessfulAddCitationToProjectResponse(errorEvent: PWErrorEvent) {
        hideProgressDialog()
        // Makes the next onResume send 8052 in addition to the snackbar shown now.
        mIsRequestSent = true

        // Display Generic error message via snackbar.
        val message = getString(R.string.dialogCustom_ErrorMessageDefaultText) + " " + errorEvent.errorMessage
        // The combined message is only logged; the user sees the generic snackbar below.
        Log.d(TAG, message)

        UiCommon.showSnackBarWithGenericError(activity!!, requireView().findViewById<LinearLayout>(R.id.fragmentSaveCitation_mainLinearLayout))

        // Push error to Google Tag Manager.
        val format = getString(R.string.analytics_debugMessageError)
        // The format resource receives the error code, message and description in that order.
        val debugMessage = String.format(format, errorEvent.errorCode, errorEvent.errorMessage, errorEvent.errorDescription)
        processAnalyticsEvent("add_citation", "failure", debugMessage)
    }

    /**
     * Initialize action bar view.
     */
    private fun initializeActionBar() {
        // Handles the action bar taps. The title opens project selection and passes TAG, so the
        // host knows which fragment asked. The left item sends interaction 7890, and other items
        // are only logged.
        val customActionBar = requireView().findViewById<View>(R.id.fragmentSaveCitation_customActionBar) as CustomActionBar
        customActionBar.setCustomActionBarListener(object : CustomActionBar.CustomActionBarListener {
            override fun onActionbarClicked(menuItem: CustomActionBar.MenuItem, bundle: Bundle?) {
                when (menuItem) {
                    CustomActionBar.MenuItem.Title -> {
                        val payload = Bundle()
                        payload.putString(
                            "bundle_key_fragment_name", TAG
                        )
                        fragmentBaseInteractionListener?.onFragmentBaseInteraction(
                            FragmentBase.FragmentBaseInteractions(FragmentBase.FragmentBaseInteractions.ACTION_OPEN_SELECT_PROJECT), payload
                        )
                    }
                    CustomActionBar.MenuItem.Left -> fragmentBaseInteractionListener?.onFragmentBaseInteraction(
                        FragmentBase.FragmentBaseInteractions(
                            7890
                        )
                    )
                    else -> {
                        Log.d(TAG, "Clicked item: $menuItem")
                    }
                }
            }
        })
        // Shows the selected project's name in the title, with the select-project text passed as
        // the fallback argument.
        setCustomActionbarTitleWithProjectName(customActionBar,
            getString(R.string.baseActionBar_titleSelectProject), true, true, TAG
        )
        customActionBar.focusTitleView()
    }

    /**
     * Generate citation
     */
    private fun generateCitation() {

        // Start citation service.
        WriterApplication.instance.initializeCitationService()

        // Network is available.
        if (activity?.let { UiCommon.isNetworkConnected(it) }!!) {
            // Disabled before any request, so the user cannot save a citation that has not been
            // formatted yet.
            mSaveButton?.isEnabled = false

            // Generate the citation in the default project's style.
            val selectedProject = WriterApplication.instance.defaultProject
            // With no default project, nothing is generated and no progress is shown. The save
            // button stays disabled until refreshAddToProjectScreen runs.
            if (selectedProject != null) {
                // The project's style is passed to the generation service as a string through
                // toString.
                val projectStyle = selectedProject.getProjectStyle()

                showProgressDialog(getString(R.string.fragmentCitationSave_generateCitationText))

                // Dispatches on the citation's source string and casts to the matching model
                // class. Each branch passes this fragment as the callback.
                when (mCitationBase?.source) {
                    "book" -> {
                        val objCitationBook = mCitationBase as PWCitationBook
                        if (objCitationBook != null) PWCitationGenerationService.generateCitationBook(
                            projectStyle.toString(), objCitationBook, this
                        )
                    }
                    "chapter" -> {
                        val objCitationChapter = mCitationBase as PWCitationChapter
                        if (objCitationChapter != null) PWCitationGenerationService.generateCitationChapter(
                            projectStyle.toString(), objCitationChapter, this
                        )
                    }
                    "journal" -> {
                        val objCitationJournal = mCitationBase as PWCitationJournal
                        if (objCitationJournal != null) PWCitationGenerationService.generateCitationJournal(
                            projectStyle.toString(), objCitationJournal, this
                        )
                    }
                    "musicalrecording" -> {
                        val objCitationMusicalRecording = mCitationBase as PWCitationMusicalRecording
                        if (objCitationMusicalRecording != null) {
                            PWCitationGenerationService.generateCitationMusicalRecording(
                                projectStyle.toString(), objCitationMusicalRecording, this
                            )
                        }
                    }
                    "website" -> {
                        val objCitationWebsite = mCitationBase as PWCitationWebsite
                        if (objCitationWebsite != null) PWCitationGenerationService.generateCitationWebsite(
                            projectStyle.toString(), objCitationWebsite, this
                        )
                    }
                    else -> {
                        // A null or unrecognised source skips generation. Saving is enabled again,
                        // and the dialog opened just above is closed.
                        mSaveButton?.isEnabled = true
                        hideProgressDialog()
                    }
                }
            }
        } else {
            // No network: a dialog is shown and the save button keeps whatever state it had.
            UiCommon.showNetworkNotAvailableDialog(
                activity!!.supportFragmentManager, context!!
            )
        }
    }

    /**
     * Add the selected citation to the project.
     */
    private fun saveSelectedCitation() {

        // Network is available.
        if (activity?.let { UiCommon.isNetworkConnected(it) }!!) {
            // The progress dialog stays open until a bus response, onResume or the
            // unrecognised-source branch hides it.
            val progressMessage = getString(R.string.fragmentCitationSave_AddToProjectDialog)
            showProgressDialog(progressMessage)
            // The branch comes from the captured mCitationBase, but each request is built from the
            // current application citationSearch, cast to the matching class.
            when (mCitationBase?.source) {
                "book" -> {
                    val objCitationBook = WriterApplication.instance.citationSearch as PWCitationBook
                    if (objCitationBook != null) {
                        val addCitationToProjectRequest: PWAddCitationToProject =
                            AddCitationToProjectAssembler.generateAddCitationToProjectRequest(objCitationBook)
                        // The assembler turns the citation model into a PWAddCitationToProject
                        // request. The result comes back through the subscribed handlers, not a
                        // return value.
                        PWProjectService.addCitationToProject(addCitationToProjectRequest)
                    }
                }
                "chapter" -> {
                    val objCitationChapter = WriterApplication.instance.citationSearch as PWCitationChapter
                    if (objCitationChapter != null) {
                        val addCitationToProjectRequest: PWAddCitationToProject =
                            AddCitationToProjectAssembler.generateAddCitationToProjectRequest(objCitationChapter)
                        PWProjectService.addCitationToProject(addCitationToProjectRequest)
                    }
                }
                "journal" -> {
                    val objCitationJournal = WriterApplication.instance.citationSearch as PWCitationJournal
                    if (objCitationJournal != null) {
                        val addCitationToProjectRequest: PWAddCitationToProject =
                            AddCitationToProjectAssembler.generateAddCitationToProjectRequest(objCitationJournal)
                        PWProjectService.addCitationToProject(addCitationToProjectRequest)
                    }
                }
                "musicalrecording" -> {
                    val objCitationMusicalRecording = WriterApplication.instance.citationSearch as PWCitationMusicalRecording
                    if (objCitationMusicalRecording != null) {
                        val addCitationToProjectRequest: PWAddCitationToProject =
                            AddCitationToProjectAssembler.generateAddCitationToProjectRequest(objCitationMusicalRecording)
                        PWProjectService.addCitationToProject(addCitationToProjectRequest)
                    }
                }
                "website" -> {
                    val objCitationWebsite = WriterApplication.instance.citationSearch as PWCitationWebsite
                    if (objCitationWebsite != null) {
                        val addCitationToProjectRequest: PWAddCitationToProject =
                            AddCitationToProjectAssembler.generateAddCitationToProjectRequest(objCitationWebsite)
                        PWProjectService.addCitationToProject(addCitationToProjectRequest)
                    }
                }
                else -> hideProgressDialog()
            }
            // Set after the when block, whichever branch ran, including when the source matched no
            // known source.
            mIsRequestSent = true
        } else {
            // Without a network, no request is sent and mIsRequestSent is left unchanged.
            UiCommon.showNetworkNotAvailableDialog(
                activity!!.supportFragmentManager, context!!
            )
        }
    }

    /**
     * Processing for analytics event.
     *
     * @param eventKey Analytics event key
     * @param responseStatus Response status(success, failure)
     * @param debugMessage Error message
     */
    private fun processAnalyticsEvent(
        eventKey: String, responseStatus: String, debugMessage: String? = null
    ) {

        // Citation Name
        var citationName = "";
        // The name source depends on the type: book title, journal journalTitle, website
        // websiteTitle (or title when that is empty), and plain title for any other type.
        if (mCitationBase != null) {
            when (mCitationBase) {
                is PWCitationBook -> {
                    val objCitationBook = mCitationBase as PWCitationBook?
                    citationName = objCitationBook?.title.orEmpty()
                }
                is PWCitationJournal -> {
                    val objCitationJournal = mCitationBase as PWCitationJournal?
                    citationName = objCitationJournal?.journalTitle.orEmpty()
                }
                is PWCitationWebsite -> {
                    val objCitationWebsite = mCitationBase as PWCitationWebsite?
                    citationName =
                        if (objCitationWebsite?.websiteTitle?.isNotEmpty() == true) objCitationWebsite?.websiteTitle.orEmpty() else objCitationWebsite?.title.orEmpty()
                }
                else -> citationName = mCitationBase?.title.orEmpty()
            }
            // Caps the name at 100 characters. For example, a 150-character title becomes its
            // first 97 characters plus "...", which makes exactly 100.
            if (citationName.isNotEmpty() && citationName.length > 100) {
                citationName = citationName.take(97) + "..."
            }
        }

        // Citation Type
        var citationType = ""
        if (mCitationBase != null) {
            // The type is sent as stored on the citation, or as an empty string when missing.
            citationType = mCitationBase?.type.orEmpty()
        }

        // Project ID
        var selectedProjectId: String = ""

        // Project Name
        var selectedProjectName = ""
        // With no default project, the id and name are sent as empty strings.
        val selectedProject = WriterApplication.instance.defaultProject
        if (selectedProject != null) {
            selectedProjectId = selectedProject.getProjectId()
            selectedProjectName = selectedProject.getProjectName()
        }
        // The builder gets the activity, screen tag, event key, screen label and status. The
        // citation fields and debug message are added afterwards.
        val eventLog: EventLogger.GTMEvent.Builder = EventLogger.GTMEvent.Builder(
            activity!!, TAG, eventKey, "Sources: Add to Project", responseStatus
        )
        eventLog.setCitationEvent(
            selectedProjectId, selectedProjectName, citationName, citationType
        )
        // On success the debug message is null, because the success handler does not pass one.
        eventLog.setDebugMessage(debugMessage)

        // Push event to Google Tag Manager.
        val eventLogger = EventLogger.getInstance(context!!)
        // Builds the event and pushes it through the shared EventLogger instance for this context.
        eventLogger.pushEvent(eventLog.build())
    }
}
