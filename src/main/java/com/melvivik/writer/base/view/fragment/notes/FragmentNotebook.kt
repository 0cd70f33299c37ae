/*
 * Shows the default project's notes and note groups as a grid, fetching them over the network and
 * rebuilding the adapter each time a response arrives. onViewCreated sets up the views, then
 * either restores the last list from saved state or calls requestNotesList. requestNotesList
 * checks connectivity, the default project and its citation style, then fetches a token on a
 * worker thread and sends the request from the main thread. Results come back through @Subscribe
 * handlers: a notebook response goes to updateNotebookAdapter and an error event to hideMainView.
 * mNoteList is the shared state; it is saved in onSaveInstanceState and cleared whenever a new
 * request goes out.
 */
package com.melvivik.writer.base.view.fragment.notes

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.adapter.AdapterNoteBook
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.CustomExceptionHandlerLayout
import com.melvivik.writer.base.util.ui.CustomExceptionHandlerLayout.CustomExceptionHandlerLayoutListener
import com.melvivik.writer.base.util.ui.CustomGridLayout
import com.melvivik.writer.base.util.ui.CustomGridSpacingItemDecoration
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar.CustomActionBarListener
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar.MenuItem
import com.melvivik.writer.base.view.activity.ActivityBase
import com.melvivik.writer.base.view.dialog.project.DialogSelectCitationStyle
import com.melvivik.writer.base.view.fragment.FragmentBase
import com.melvivik.writer.base.view.fragment.FragmentBase.FragmentBaseInteractions
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.projects.model.notes.PWNote
import com.melvivik.writer.lib.projects.model.notes.PWNotebookRequest
import com.melvivik.writer.lib.projects.model.notes.PWNotesResponse
import com.melvivik.writer.lib.projects.model.project.PWProjectStyle
import com.melvivik.writer.lib.projects.net.notes.PWNotebookService
import com.dratetia.auth.AuthenticationHelper
import com.squareup.otto.Subscribe

/**
 * Acts as the swipe-to-refresh listener, which reruns requestNotesList, and as the click listener
 * for the change-style button.
 */
class FragmentNotebook : FragmentBase(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    //Member variables
    private var mRecyclerView: RecyclerView? = null
    /**
     * Replaced by a new adapter on every bind; one callback code in updateNotebook clears it in
     * place instead.
     */
    private var mNotesAdapter: AdapterNoteBook? = null
    /**
     * Last list shown. Null means no list is held and a fresh request is needed, which is what
     * onViewCreated checks after restoring state.
     */
    private var mNoteList: ArrayList<PWNote>? = null
    private var mRefreshLayout: SwipeRefreshLayout? = null
    private var mCustomExceptionHandlerLayout: CustomExceptionHandlerLayout? = null
    /**
     * Citation style of the default project as read by the last requestNotesList call that found a
     * default project. hideFAB reads it, so it stays null until such a request has run.
     */
    private var citationStyle: PWProjectStyle? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notebook, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //Initialize recyclerview.
        mRecyclerView = requireView().findViewById<View>(R.id.fragmentNotebook_recyclerView) as RecyclerView
        mRefreshLayout = requireView().findViewById<View>(R.id.fragmentNotebook_swipeToRefreshLayout) as SwipeRefreshLayout
        mRefreshLayout?.setOnRefreshListener(this)

        //Setup gridLayout.
        val gridLayout = CustomGridLayout(requireActivity(), UiCommon.dpToPx(MIN_ITEM_WIDTH, resources))
        mRecyclerView?.layoutManager = gridLayout
        mRecyclerView?.addItemDecoration(CustomGridSpacingItemDecoration(UiCommon.dpToPx(ITEM_SPACE, resources), true))
        mRecyclerView?.itemAnimator = DefaultItemAnimator()

        //Initialize project service
        val writerApplication = WriterApplication.getInstance()
        writerApplication.initializeProjectService()

        //Check for saved instance
        if (savedInstanceState != null) {
            // Restores the list saved in onSaveInstanceState. It is null if the fragment was saved
            // while a request was pending, because requestNotesList clears mNoteList when it
            // sends.
            mNoteList = savedInstanceState.getParcelableArrayList(KEY_NOTEBOOK_RESPONSE)
        }

        //Initialize CustomExceptionHandlerLayout
        mCustomExceptionHandlerLayout = requireView().findViewById<View>(R.id.fragmentNotebook_customExceptionHandlerLayout) as CustomExceptionHandlerLayout
        // Retry reruns the same request path. The layout is looked up before any request below,
        // since requestNotesList and hideMainView show their errors through it and skip it while
        // it is null.
        mCustomExceptionHandlerLayout?.setCustomExceptionHandlerLayoutListener(object : CustomExceptionHandlerLayoutListener {
            override fun reTry() {
                Log.d(TAG, "FragmentNotebook::retry called.")
                requestNotesList()
            }
        })

        //Request notebook list or bind to adapter
        if (mNoteList == null) {
            // With no restored list a network request is made; otherwise the restored list is
            // bound directly, with no request and no spinner.
            Log.d(TAG, "FragmentNotebook::Requesting note book.")
            requestNotesList()
        } else {
            updateNotebookAdapter(mNoteList!!)
        }

        val btnChangeStyle: Button = requireView().findViewById<View>(R.id.fragmentNotebookChangeStyleButton) as Button
        btnChangeStyle.setOnClickListener(this)
        initializeActionBar()
        initializeAddNoteButton()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Saves whatever list is currently held, including null, so a recreated fragment shows the
        // same items without a new request.
        outState.putParcelableArrayList(KEY_NOTEBOOK_RESPONSE, mNoteList)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "FragmentNotebook::onResume()")
        // Logs a screen view each time the fragment resumes, under the TAG name.
        EventLogger.getInstance(requireContext()).pushScreenViewEvent(requireActivity(), TAG, "Projects: Note List")
    }

    override fun onRefresh() {
        Log.d(TAG, "OnRefresh called.")
        requestNotesList()
    }

    /**
     * Configure and initialize custom action bar.
     */
    private fun initializeActionBar() {
        // Each action bar item is passed to the host through fragmentBaseInteractionListener. That
        // listener is nullable, so with no host attached these clicks do nothing.
        requireView().findViewById<CustomActionBar>(R.id.fragmentNotebook_customActionBar).setCustomActionBarListener(object : CustomActionBarListener {
            override fun onActionbarClicked(menuItem: MenuItem, extras: Bundle?) {
                when (menuItem) {
                    MenuItem.Left -> {
                        //Handle left menu item click i.e BACK icon click
                        fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_ON_BACK_PRESSED))
                    }
                    MenuItem.Right -> {
                        //Handle right menu item click i.e Create note.
                        fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_OPEN_NOTE_CREATE))
                    }
                    MenuItem.More -> {
                        //Handle more menu item click i.e Create project and Switch project..
                        openMoreOptions(requireView().findViewById<CustomActionBar>(R.id.fragmentNotebook_customActionBar).getRightMenuMoreItem())
                    }
                    MenuItem.Title -> {
                        //Handle title menu item click i.e Switch project && scroll to top.
                        val args = Bundle().apply { putString("bundle_key_fragment_name", TAG) }
                        fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_OPEN_SELECT_PROJECT), args)
                    }
                    else -> {
                    }
                }
            }
        })

        // initializeAddNoteButton compares the title against this same placeholder string, so both
        // places must use baseActionBar_titleSelectProject.
        setCustomActionbarTitleWithProjectName(requireView().findViewById<CustomActionBar>(R.id.fragmentNotebook_customActionBar), getString(R.string.baseActionBar_titleSelectProject), true, false, TAG)
        requireView().findViewById<CustomActionBar>(R.id.fragmentNotebook_customActionBar).focusTitleView()
        showSelectProjectTooltip(requireView().findViewById<CustomActionBar>(R.id.fragmentNotebook_customActionBar).getTitleMenuItem())
    }

    // Hide or Show add note button based on current state
    private fun initializeAddNoteButton() {
        // Starts with a hidden FAB and no right menu item. Because of this, repeated calls from
        // updateNotebookAdapter and the empty-response paths never leave both add controls showing
        // at once.
        hideFAB()
        requireView().findViewById<CustomActionBar>(R.id.fragmentNotebook_customActionBar).hideRightMenuItem()
        //Make visible the add note button ONLY when we have selected one of the available projects.
        if (getActionbarTitle(getString(R.string.baseActionBar_titleSelectProject)) != getString(R.string.baseActionBar_titleSelectProject)) {

            //If accessibility is enabled then add icon in actionbar else add FAB
            if (BlCommon.isAccessibilityEnabled(requireContext())) {
                // With accessibility on, adding a note goes through the action bar's right item,
                // whose clicks arrive as MenuItem.Right in initializeActionBar.
                requireView().findViewById<CustomActionBar>(R.id.fragmentNotebook_customActionBar).setRightMenuItem(ContextCompat.getDrawable(requireContext(), R.drawable.icon_add_black), getString(R.string.contentDescription_createNotes))
            } else {
                //Set anchor to add Note button
                val params = requireView().findViewById<FloatingActionButton>(R.id.fragmentNotebook_addProjectFAB).layoutParams as CoordinatorLayout.LayoutParams
                // Anchors the FAB to the refresh layout before showing it; hideFAB clears this
                // anchor again for every style except the three unsupported ones.
                params.anchorId = requireView().findViewById<SwipeRefreshLayout>(R.id.fragmentNotebook_swipeToRefreshLayout).id
                requireView().findViewById<FloatingActionButton>(R.id.fragmentNotebook_addProjectFAB).layoutParams = params
                requireView().findViewById<FloatingActionButton>(R.id.fragmentNotebook_addProjectFAB).show()
                requireView().findViewById<FloatingActionButton>(R.id.fragmentNotebook_addProjectFAB).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        Log.d(TAG, "Add Note FAB clicked.")
                        fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_OPEN_NOTE_CREATE))
                    }
                })
            }
        }
    }

    /**
     * For APA, Harvard and Chicago/Turabian the FAB is hidden with its anchor left in place. For
     * any other style, including a null citationStyle, the anchor is first cleared to View.NO_ID.
     */
    private fun hideFAB() {
        if (citationStyle?.name == PWProjectStyle.APA.name ||
                citationStyle?.name == PWProjectStyle.HARVARD.name ||
                citationStyle?.name == PWProjectStyle.CHICAGO_TURABIAN.name) {
            requireView().findViewById<FloatingActionButton>(R.id.fragmentNotebook_addProjectFAB).hide()
            return
        }
        //Remove anchor from add Note button
        val params = requireView().findViewById<FloatingActionButton>(R.id.fragmentNotebook_addProjectFAB).layoutParams as CoordinatorLayout.LayoutParams
        params.anchorId = View.NO_ID
        requireView().findViewById<FloatingActionButton>(R.id.fragmentNotebook_addProjectFAB).layoutParams = params
        requireView().findViewById<FloatingActionButton>(R.id.fragmentNotebook_addProjectFAB).hide()
    }

    /**
     * Ends in exactly one of four outcomes: the network error, the select-project message, the
     * unsupported-style view, or a token fetch followed by a request. The first three turn the
     * refresh spinner off at once. On the last, the spinner is turned on when the request is sent
     * and off again in onSuccessfulNotebookResponse or the catch block.
     */
    private fun requestNotesList() {

        if (UiCommon.isNetworkConnected(requireActivity())) {
            if (WriterApplication.getInstance().defaultProject != null) {

                // Stored in the field so hideFAB later sees the same style that was checked here.
                citationStyle = WriterApplication.getInstance().defaultProject?.getProjectStyle()
                // These three styles stop here before any token fetch; hideFAB checks the same
                // three by name.
                if (citationStyle == PWProjectStyle.APA || citationStyle == PWProjectStyle.HARVARD || citationStyle == PWProjectStyle.CHICAGO_TURABIAN) {
                    updateViewUnSupportedCitationStyle()
                    mRefreshLayout?.isRefreshing = false
                    return
                }

                // AccountManager blocks while it fetches the token, so that runs on a worker thread
                // and the request is made back on the main thread, while the view is still there.
                Thread {
                    // runCatching holds any exception from the blocking call on the worker thread.
                    // getOrThrow below rethrows it on the main thread, where the catch block turns
                    // it into the default error view.
                    val authToken = runCatching { AuthenticationHelper.blockingGetAuthToken(false, true, null) }
                    // activity?. skips the post if the fragment is detached. The view check skips
                    // the work if the view was destroyed during the token fetch, since
                    // showMainView and hideMainView call requireView.
                    activity?.runOnUiThread { if (view != null) try {
                    // A null token runs nothing in this block, so no request goes out and the
                    // screen keeps its current state.
                    authToken.getOrThrow()?.let { oAuthToken ->
                        val projectId = WriterApplication.getInstance().defaultProject?.getProjectId()
                                ?: ""
                        val projectTitle = WriterApplication.getInstance().defaultProject?.getProjectName()
                                ?: ""
                        val sNetId = WriterApplication.getInstance().smsUserId.toString()
                        val pwNoteBookRequest = PWNotebookRequest(oAuthToken, projectId, projectTitle, sNetId)
                        Log.d(TAG, "Requesting project list.")
                        // The main view is shown before sending, so a reload after an error or
                        // empty state brings the list area back while the spinner runs.
                        showMainView()
                        PWNotebookService.requestNotebook(pwNoteBookRequest)
                        //Open loading animation.
                        mRefreshLayout?.isRefreshing = true
                        // With the list cleared, state saved before the answer arrives holds null,
                        // and a recreated fragment requests again instead of showing the old
                        // items.
                        mNoteList = null
                    }
                } catch (e: Exception) {
                    // Any failure from the token fetch or from building and sending the request
                    // lands here. With all three hideMainView flags off, it shows the default
                    // error message.
                    Log.d(TAG, "Exception Occurred")
                    hideMainView(false, false, null)
                    mRefreshLayout?.isRefreshing = false
                } }
                }.start()

            } else {
                showSelectProjectMessage()
                mRefreshLayout?.isRefreshing = false
            }
        } else {
            // The network flag is checked first in hideMainView, so this always shows the
            // network-unavailable error.
            hideMainView(true, false, null)
            mRefreshLayout?.isRefreshing = false
        }
    }

    /**
     * A null or empty notes list shows the empty-list message and re-checks the add controls. A
     * non-empty list replaces mNoteList and rebuilds the adapter, which re-checks the add controls
     * itself.
     */
    @Subscribe
    fun onSuccessfulNotebookResponse(response: PWNotesResponse.NotebookResponse) {
        Log.d(TAG, "Requesting notes list.")
        if (response.notebook.notes != null) {
            val notesList: List<PWNote>? = response.notebook.notes
            if (notesList != null && notesList.isNotEmpty()) {
                // The cast requires the list in the response to be an ArrayList, which mNoteList
                // must be to go into a Bundle.
                mNoteList = notesList as ArrayList<PWNote>
                updateNotebookAdapter(mNoteList!!)
            } else {
                hideMainView(false, true, null)
                initializeAddNoteButton()
            }
        } else {
            hideMainView(false, true, null)
            initializeAddNoteButton()
        }
        // The spinner stops on every branch of this handler.
        mRefreshLayout?.isRefreshing = false
    }

    /**
     * Any PWErrorEvent shows its message in the error layout; this handler leaves the refresh
     * spinner as it is.
     */
    @Subscribe
    fun onUnsuccessfulNotebookResponse(errorEvent: PWErrorEvent) {
        Log.d(TAG, "error notes list.")
        hideMainView(false, false, errorEvent)
    }

    private fun updateNotebookAdapter(notebookList: ArrayList<PWNote>) {
        // A new adapter is built for each list rather than updated in place. Its click callback
        // dispatches by note type: groups open the group screen, plain notes open the note view,
        // and any other type is ignored.
        mNotesAdapter = AdapterNoteBook(notebookList) { noteItem: PWNote ->
            Log.d(TAG, "Selected notes result item: ")
            when (noteItem.getNoteType()) {
                PWNote.NoteType.NOTE_TYPE_GROUP -> {
                    Log.d(TAG, "Note group selected: " + noteItem.noteTitle)
                    openNoteGroupScreen(noteItem)
                }
                PWNote.NoteType.NOTE_TYPE_NOTE -> {
                    Log.d(TAG, "Note selected: " + noteItem.noteTitle)
                    openNoteView(noteItem)
                }
                else -> {
                }
            }
        }

        mRecyclerView?.adapter = mNotesAdapter
        // Runs after every bind so the add controls follow the current title and style.
        initializeAddNoteButton()
    }

    private fun openNoteGroupScreen(noteGroup: PWNote) {
        val args = Bundle()
        // The bundle is only built and sent when a host listener is present; the group goes as a
        // Parcelable under bundle_key_selected_note_group.
        if (fragmentBaseInteractionListener != null) {
            args.putParcelable("bundle_key_selected_note_group", noteGroup)
            fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_OPEN_GROUP_NOTEBOOK), args)
        }
    }

    private fun openNoteView(note: PWNote) {
        val args = Bundle()
        // Same pattern as openNoteGroupScreen, with the note under bundle_key_selected_note and
        // the note-view action.
        if (fragmentBaseInteractionListener != null) {
            args.putParcelable("bundle_key_selected_note", note)
            fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_OPEN_NOTE_VIEW), args)
        }
    }

    /**
     * Hide empty and error views and show notes list RecyclerView.
     */
    private fun showMainView() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.fragmentNotebook_swipeToRefreshLayout).visibility = View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.fragmentNotebook_emptyLayout)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.fragmentNotebook_LinearLayout)?.visibility = View.VISIBLE
        // Hides any message left by an earlier hideMainView or showSelectProjectMessage.
        mCustomExceptionHandlerLayout?.hideContainer()
    }

    /**
     * Hide notes list RecyclerView and show empty layout or error view
     *
     * @param isNetworkNotAvailable Set to true if network not available.
     * @param isEmpty               Set to true for empty list.
     * @param errorEvent            Set non null to show error view with received message.
     */
    private fun hideMainView(isNetworkNotAvailable: Boolean, isEmpty: Boolean, errorEvent: PWErrorEvent?) {
        // Hides both the list and the empty layout, then shows one view, chosen in this order:
        // network flag, empty flag, error event, default message. For example, hideMainView(false,
        // false, null) from the catch block lands on the default message.
        requireView().findViewById<SwipeRefreshLayout>(R.id.fragmentNotebook_swipeToRefreshLayout)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.fragmentNotebook_emptyLayout)?.visibility = View.GONE

        if (isNetworkNotAvailable) {
            mCustomExceptionHandlerLayout?.showErrorInlineNetworkUnavailable()
        } else if (isEmpty) {
            requireView().findViewById<LinearLayout>(R.id.fragmentNotebook_emptyLayout)?.visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.fragmentNotebook_emptyMessage).text = getText(R.string.fragmentNotes_emptyNoteList_text)
        } else if (errorEvent != null) {
            mCustomExceptionHandlerLayout?.showErrorInlineWithReceivedErrorMessage(errorEvent)
        } else {
            mCustomExceptionHandlerLayout?.showErrorInlineWithDefaultErrorMessage()
        }
    }

    /**
     * Display a message to select a project by clicking on title action bar view.
     */
    private fun showSelectProjectMessage() {
        // Does the same hiding as hideMainView, but puts the select-project text in the error
        // layout.
        requireView().findViewById<SwipeRefreshLayout>(R.id.fragmentNotebook_swipeToRefreshLayout)?.visibility = View.GONE
        requireView().findViewById<LinearLayout>(R.id.fragmentNotebook_emptyLayout)?.visibility = View.GONE
        if (mCustomExceptionHandlerLayout != null) {
            mCustomExceptionHandlerLayout?.showErrorInlineWithCustomErrorMessage(getString(R.string.fragmentNotes_selectProjectMessage))
        }
    }

    /**
     * Reacts to ActivityBaseCallback codes: four show a confirmation snackbar and reload, one
     * clears the adapter and reloads after a delay, one rebuilds the action bar, and any other
     * code is only logged.
     */
    @Subscribe
    fun updateNotebook(callback: ActivityBase.ActivityBaseCallback) {
        Log.d(TAG, "Received[FragmentNotebook]:" + callback.callbackAction)
        when (callback.callbackAction) {
            // Shows the note-created text and reloads through onRefresh, which sends a fresh
            // request.
            9968 -> {
                Log.d(TAG, "FragmentNotebook:ACTION_ADD_NOTE_SUCCESS")
                val snackBar = Snackbar.make(requireView().findViewById<CoordinatorLayout>(R.id.fragmentNotebook_mainLinearLayout), getString(R.string.activityNoteEditBase_noteCreatedSuccessfullyText), Snackbar.LENGTH_SHORT)
                snackBar.show()
                onRefresh()
            }
            9969 -> {
                Log.d(TAG, "FragmentNotebook:ACTION_UPDATE_NOTE_SUCCESS")
                val snackBar = Snackbar.make(requireView().findViewById<CoordinatorLayout>(R.id.fragmentNotebook_mainLinearLayout), getString(R.string.activityNoteEditBase_noteUpdatedSuccessfullyText), Snackbar.LENGTH_SHORT)
                snackBar.show()
                onRefresh()
            }
            9970 -> {
                Log.d(TAG, "FragmentNotebook:ACTION_DELETE_NOTE_SUCCESS")
                val snackBar = Snackbar.make(requireView().findViewById<CoordinatorLayout>(R.id.fragmentNotebook_mainLinearLayout), getString(R.string.activityNoteEditBase_noteDeletedSuccessfullyText), Snackbar.LENGTH_SHORT)
                snackBar.show()
                onRefresh()
            }
            // Same as the three cases above, except it goes through UiCommon.showSnackBar instead
            // of building the Snackbar here.
            9971 -> {
                Log.d(TAG, "FragmentNotebook:ACTION_CHANGES_NOTE_SUCCESS")
                UiCommon.showSnackBar(requireView().findViewById<CoordinatorLayout>(R.id.fragmentNotebook_mainLinearLayout), getString(R.string.activityNoteEditBase_noteChangesSavedSuccessfullyText))
                onRefresh()
            }
            // Rebuilds the action bar before clearing the old items. The reload is delayed until
            // after the clear, and onRefresh reads the default project again, so the list follows
            // whichever project is now the default.
            9972 -> {
                Log.d(TAG, "FragmentNotebook:ACTION_CHANGES_NOTE_SUCCESS")
                initializeActionBar()
                mNotesAdapter?.clearAdapter()
                //Post after 500ms when adapter is removed.
                Handler().postDelayed({ onRefresh() }, 500)
            }

            // Only the action bar is rebuilt here; no reload happens.
            9973 -> {
                Log.d(TAG, "ActivityHome:ACTION_DEFAULT_PROJECT_PROCESSED")
                //Setup custom action bar with project title.
                initializeActionBar()
            }
            else -> Log.d(TAG, "ELSE:Received[FragmentNotebook]:" + callback.callbackAction)
        }
    }

    /**
     * Shows the empty layout with a message naming the unsupported style, hides the list, and
     * shows the change-style button, which onClick routes to project editing.
     */
    private fun updateViewUnSupportedCitationStyle() {
        requireView().findViewById<LinearLayout>(R.id.fragmentNotebook_emptyLayout)?.visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.fragmentNotebookChangeStyleButton)?.visibility = View.VISIBLE
        // citationStyle!! holds, because requestNotesList only calls this method after setting
        // citationStyle to one of three styles.
        requireView().findViewById<TextView>(R.id.fragmentNotebook_emptyMessage).text = String.format(getString(R.string.fragmentSource_unsupportedCitationStyle), DialogSelectCitationStyle.getCitationName(requireContext(), citationStyle!!))
        requireView().findViewById<TextView>(R.id.fragmentNotebook_emptyMessage).typeface = UiCommon.getTypefaceMedium(requireContext())
        requireView().findViewById<LinearLayout>(R.id.fragmentNotebook_LinearLayout)?.visibility = View.GONE
        requireView().findViewById<FloatingActionButton>(R.id.fragmentNotebook_addProjectFAB).hide()
    }

    /**
     * onClick Handler.
     * @param v Clicked view.
     */
    override fun onClick(v: View?) {
        when {
            // The clicked view is matched by reference against the change-style button, the only
            // view that registers this fragment as its click listener.
            v == requireView().findViewById<Button>(R.id.fragmentNotebookChangeStyleButton) -> if (fragmentBaseInteractionListener != null) {
                fragmentBaseInteractionListener?.onFragmentBaseInteraction(FragmentBaseInteractions(FragmentBaseInteractions.ACTION_OPEN_PROJECT_EDIT))
            }
        }

    }

    companion object {

        /**
         * TAG also names the screen in the analytics event and goes into the select-project
         * request bundle.
         */
        val TAG: String = FragmentNotebook::class.java.simpleName
        /**
         * Bundle key under which the note list is saved and restored.
         */
        private const val KEY_NOTEBOOK_RESPONSE = "key_notebook_response"

        /**
         * Minimum grid item width and item spacing, both in dp; onViewCreated turns them into
         * pixels with UiCommon.dpToPx.
         */
        private const val MIN_ITEM_WIDTH = 172
        private const val ITEM_SPACE = 10

        /**
         * Takes no arguments; the fragment reads its project from WriterApplication rather than
         * from fragment arguments.
         */
        fun newInstance(): FragmentNotebook {
            return FragmentNotebook()
        }
    }

}
