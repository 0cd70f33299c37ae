/*
 * Shows a list of projects loaded by the app's project service, and returns the one the user
 * picks, or a newly created one, to the caller as an OK result. onResume registers a local
 * broadcast receiver and asks for the list unless a restored list already exists. The service then
 * reports progress as numeric status codes. onServiceStatusReceived turns each code into a refresh
 * spinner state, a list filtered to past or current projects, the empty view, or an inline error.
 * The receiver is registered in onResume and on each request, and unregistered in onPause and
 * onDestroy. Intent extras decide whether back needs confirmation, which screen name is logged and
 * whether past or current projects are shown.
 */
package com.melvivik.writer.base.view.activity.source

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.adapter.AdapterSelectProjectList
import com.melvivik.writer.base.model.service.ServiceConst
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.tool.receivers.ServiceBroadCastReceiver
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.CustomExceptionHandlerLayout
import com.melvivik.writer.base.util.ui.DividerItemDecoration
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.base.util.ui.actionbar.CustomActionBar
import com.melvivik.writer.base.view.activity.ActivityBase
import com.melvivik.writer.base.view.dialog.DialogCustomAlertBase
import com.melvivik.writer.lib.projects.model.project.PWProject

/**
 * Acts as its own listener for pull-to-refresh, alert dialog buttons and service status
 * broadcasts, so all three kinds of callback arrive in this class.
 */
class ActivitySelectProject: ActivityBase(),
        SwipeRefreshLayout.OnRefreshListener,
        DialogCustomAlertBase.FragmentDialogCustomListener,
        ServiceBroadCastReceiver.ServiceBroadCastReceiverListener {

    /**
     * Inline error area for network, general and unauthorized errors. Its retry callback forces a
     * refreshed request.
     */
    private var mCustomExceptionHandlerLayout: CustomExceptionHandlerLayout? = null

    private var mRecyclerView: RecyclerView? = null

    private var mRefreshLayout: SwipeRefreshLayout? = null
    private var mProjectListAdapter: AdapterSelectProjectList? = null
    /**
     * The filtered list last shown. Null means nothing is loaded, and onResume then requests
     * again. Each request and each error status sets it back to null, so it only holds data after
     * a success status.
     */
    private var mProjectList: ArrayList<PWProject>? = null
    /**
     * Created lazily in registerServiceBroadcast and dropped in releaseProjectService.
     */
    private var mServiceBroadCastReceiver: ServiceBroadCastReceiver? = null

    /**
     * False shows current projects and allows creating one. True shows past projects and keeps
     * both create controls hidden.
     */
    private var mShowPastProjects: Boolean = false
    /**
     * Defaults to true, so back opens a confirmation dialog instead of cancelling straight away.
     */
    private var mMustSelectAProject: Boolean = true
    private var mScreenName = "Sources: Select Project"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_select_project)

        // Each extra overrides its default only when present. A screen name extra that is present
        // but null falls back to the default text.
        if (intent != null) {
            if (intent.hasExtra(KEY_MUST_SELECT_A_PROJECT)) {
                mMustSelectAProject = intent.getBooleanExtra(KEY_MUST_SELECT_A_PROJECT, true)
            }

            if (intent.hasExtra(KEY_SCREEN_NAME)) {
                mScreenName = intent.getStringExtra(KEY_SCREEN_NAME) ?: "Sources: Select Project"
            }

            if (intent.hasExtra(KEY_SHOW_PAST_PROJECTS)) {
                mShowPastProjects = intent.getBooleanExtra(KEY_SHOW_PAST_PROJECTS, mShowPastProjects)
            }
        }

        mRefreshLayout = findViewById<View>(R.id.activitySelectProject_swipeToRefreshLayout) as SwipeRefreshLayout
        mRefreshLayout?.setOnRefreshListener(this)

        mRecyclerView = findViewById<View>(R.id.activitySelectProject_projectListRecyclerView) as RecyclerView
        mRecyclerView?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        mRecyclerView?.addItemDecoration(DividerItemDecoration(this, R.drawable.divider_recycler_view))

        WriterApplication.instance.initializeProjectService()

        // A list restored here makes onResume rebuild the adapter without asking the service
        // again, for example after a rotation.
        if (savedInstanceState != null) {
            // This is for relaunch, use stored data
            mProjectList = savedInstanceState.getParcelableArrayList(KEY_PROJECTS_RESPONSE)
        }

        mCustomExceptionHandlerLayout = findViewById<View>(R.id.activitySelectProject_customExceptionHandlerLayout) as CustomExceptionHandlerLayout
        mCustomExceptionHandlerLayout?.setCustomExceptionHandlerLayoutListener(object: CustomExceptionHandlerLayout.CustomExceptionHandlerLayoutListener{
            override fun reTry() {
                Log.d(TAG, "ActivitySelectProject::retry called.")
                requestProjectList(true)
            }
        })

        // The heading text follows the past/current choice, so it matches the filter applied on
        // success.
        var projectTypeText = getString(R.string.activitySelectProject_projectTypeCurrent)
        if (mShowPastProjects) {
            projectTypeText = getString(R.string.activitySelectProject_projectTypePast)
        }
        findViewById<TextView>(R.id.activitySelectProject_projectTypeTextView).text = projectTypeText

        initializeActionBar()
        initializeAddProjectsButton()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Stores project list, this will NOT make extra server call.
        outState.putParcelableArrayList(KEY_PROJECTS_RESPONSE, mProjectList)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()

        Log.d(TAG, "ActivitySelectProject:onStart()")

        registerServiceBroadcast()

        // After a successful load followed by pause and resume, the kept list is shown again.
        // After an error or a fresh start it is null, so a new request is made.
        if (mProjectList == null) {
            Log.d(TAG, "ActivitySelectProject::onStart requesting project list.")
            requestProjectList()
        }
        else {
            updateListAdapter(mProjectList!!)
        }

        EventLogger.getInstance(this).pushScreenViewEvent(this, TAG, mScreenName)
    }

    override fun onPause() {
        Log.d(TAG, "[ActivitySelectProject:onPause]")
        // Unregistered here so status broadcasts are not handled while the activity is paused.
        unregisterServiceBroadcast()
        super.onPause()
    }

    override fun onDestroy() {
        Log.d(TAG, "[ActivitySelectProject:onDestroy]")
        releaseProjectService()
        super.onDestroy()
    }

    override fun onBackPressed() {
        // When selection is required, back only shows the alert. Leaving happens later in
        // onDialogButtonClicked if the user answers YES.
        if (mMustSelectAProject) {
            val alertTitle = getString(R.string.activitySourceAlertTitle)
            val alertDetail = getString(R.string.activitySourceAlertDetail)
            UiCommon.showAlertDialog(this.supportFragmentManager, alertTitle, alertDetail, REQ_CODE_DIALOG_PROJECT_NOT_SELECTED, this@ActivitySelectProject)
        }
        else {
            setResult(Activity.RESULT_CANCELED)
            super.onBackPressed()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "Received::Request Code: " + requestCode + ", ResultCode: " + resultCode)

        // Only a successful create is handled. The returned project, which is null if the extra is
        // absent, is passed on with the created flag set, and this activity finishes.
        if (requestCode == REQ_CODE_PROJECT_CREATE && resultCode == Activity.RESULT_OK) {
            val projectResponse: PWProject? = data?.getParcelableExtra("result_data_project_response")
            processResultSelected(projectResponse, true)
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDialogButtonClicked(buttonWhich: String, requestCode: Int) {
        super.onDialogButtonClicked(buttonWhich, requestCode)
        Log.d(TAG, "[onDialogButtonClicked]Clicked " + buttonWhich)
        // YES on the not-selected alert confirms leaving without a project, so the caller gets a
        // cancelled result.
        if (buttonWhich == "YES" && requestCode == REQ_CODE_DIALOG_PROJECT_NOT_SELECTED) {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun initializeActionBar() {
        val actionBar: CustomActionBar = findViewById<CustomActionBar>(R.id.activitySelectProject_customActionBar)
        actionBar.setCustomActionBarListener(object: CustomActionBar.CustomActionBarListener {
            override fun onActionbarClicked(menuItem: CustomActionBar.MenuItem, data: Bundle?) {
                when(menuItem) {
                    // The left item goes through onBackPressed, so it also shows the confirmation
                    // when selection is required. The right item opens project creation, whose
                    // result comes back in onActivityResult.
                    CustomActionBar.MenuItem.Left -> onBackPressed()
                    CustomActionBar.MenuItem.Right -> {
                        UiCommon.openActivityProjectCreate(this@ActivitySelectProject, REQ_CODE_PROJECT_CREATE)
                    }
                    else -> Log.d(TAG, "Clicked item: " + menuItem)
                }
            }
        })
        actionBar.focusTitleView()
    }

    private fun initializeAddProjectsButton() {
        // Set Floating Action Button visibility values.
        findViewById<FloatingActionButton>(R.id.activitySelectProject_addProjectFAB).hide()
        findViewById<CustomActionBar>(R.id.activitySelectProject_customActionBar).hideRightMenuItem()

        if (!mShowPastProjects) {
            if (BlCommon.isAccessibilityEnabled(this)) {
                findViewById<CustomActionBar>(R.id.activitySelectProject_customActionBar).setRightMenuItem(ContextCompat.getDrawable(this, R.drawable.icon_add_black), this.getString(R.string.contentDescription_createProjectButtonText))
            } else {
                findViewById<FloatingActionButton>(R.id.activitySelectProject_addProjectFAB).show()
                findViewById<FloatingActionButton>(R.id.activitySelectProject_addProjectFAB).setOnClickListener {
                    Log.d(TAG, "Add Project FAB clicked.")
                    UiCommon.openActivityProjectCreate(this@ActivitySelectProject, REQ_CODE_PROJECT_CREATE)
                }
            }
        }
    }

    /**
     * Three outcomes. With network and an available service, it shows the list views, registers
     * and asks the service, using shouldRefresh as passed. With network but no service, it starts
     * the service and registers; when status 2143 arrives, onServiceStatusReceived calls this
     * method again. Without network, it stops the spinner and shows the network error.
     */
    private fun requestProjectList(shouldRefresh: Boolean = false) {
        Log.d(TAG, "Requesting project list.")

        if (UiCommon.isNetworkConnected(this)) {

            if (WriterApplication.instance.isServiceProjectAvailable()) {
                toggleViews(true)
                registerServiceBroadcast()
                WriterApplication.instance.serviceProject?.requestProjectList(shouldRefresh)
            }
            else {
                WriterApplication.instance.initializeServiceProject()
                registerServiceBroadcast()
            }
        }
        else {
            mRefreshLayout?.isRefreshing = false
            hideMainView(true)
        }

        // Cleared on every path, so a stale list is never reused once a new request has begun.
        mProjectList = null
    }

    private fun updateListAdapter(projectList: ArrayList<PWProject>) {

        // A new adapter is built on each call. A row click finishes the activity with the created
        // flag false.
        mProjectListAdapter = AdapterSelectProjectList(projectList, { item: PWProject ->
            Log.d(TAG, "Clicked Project Name: " + item.getProjectName() + ", Project ID: " + item.getProjectId())
            processResultSelected(item, false)
        })

        mRecyclerView?.adapter = mProjectListAdapter

        // Sorting runs after the adapter is attached to the RecyclerView.
        mProjectListAdapter?.sortList()
    }

    private fun toggleViews(isResponseAvailable: Boolean) {

        // The error container is hidden in both cases. True shows the list and its heading, while
        // false shows only the empty view.
        mCustomExceptionHandlerLayout?.hideContainer()

        if (isResponseAvailable) {
            findViewById<LinearLayout>(R.id.activitySelectProject_emptyLinearLayout)?.visibility = View.GONE
            findViewById<RecyclerView>(R.id.activitySelectProject_projectListRecyclerView)?.visibility = View.VISIBLE
            findViewById<TextView>(R.id.activitySelectProject_projectTypeTextView)?.visibility = View.VISIBLE
        }
        else {
            findViewById<RecyclerView>(R.id.activitySelectProject_projectListRecyclerView)?.visibility = View.GONE
            findViewById<TextView>(R.id.activitySelectProject_projectTypeTextView)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.activitySelectProject_emptyLinearLayout)?.visibility = View.VISIBLE
        }
    }

    private fun hideMainView(isNetworkNotAvailable: Boolean) {

        // All three content views are hidden, so only the inline error remains visible: the
        // network message when the flag is true, otherwise the default one.
        findViewById<RecyclerView>(R.id.activitySelectProject_projectListRecyclerView).visibility = View.GONE
        findViewById<TextView>(R.id.activitySelectProject_projectTypeTextView)?.visibility = View.GONE
        findViewById<LinearLayout>(R.id.activitySelectProject_emptyLinearLayout)?.visibility = View.GONE

        if (isNetworkNotAvailable) {
            mCustomExceptionHandlerLayout?.showErrorInlineNetworkUnavailable()
        }
        else {
            mCustomExceptionHandlerLayout?.showErrorInlineWithDefaultErrorMessage()
        }
    }

    override fun onRefresh() {
        // Pull-to-refresh asks the service for a refreshed list, the same as the error retry does.
        requestProjectList(true)
    }

    private fun processResultSelected(selectedProject: PWProject?, isProjectCreated: Boolean) {
        // The caller reads KEY_IS_PROJECT_CREATED to tell a newly created project from one picked
        // in the list.
        setResult(Activity.RESULT_OK, Intent()
                .putExtra(KEY_IS_PROJECT_CREATED, isProjectCreated)
                .putExtra(KEY_SELECTED_PROJECT, selectedProject))
        finish()
    }

    private fun registerServiceBroadcast() {
        // The same receiver instance is reused across registrations.
        if (mServiceBroadCastReceiver == null) {
            mServiceBroadCastReceiver = ServiceBroadCastReceiver(this)
        }

        // Dropped first, so a second register does not deliver each status twice.
        unregisterServiceBroadcast()
        // LocalBroadcastManager delivers only broadcasts sent within this app's process with this
        // action.
        LocalBroadcastManager.getInstance(this).registerReceiver((mServiceBroadCastReceiver as BroadcastReceiver), IntentFilter("com.melvivik.writer.projects.broadcast"))
    }

    private fun unregisterServiceBroadcast() {
        // Only a null check is needed, because LocalBroadcastManager ignores a receiver that is
        // not currently registered.
        if (mServiceBroadCastReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver((mServiceBroadCastReceiver as BroadcastReceiver))
        }
    }

    private fun releaseProjectService() {
        // Called from onDestroy. Clearing the field makes the next registration create a new
        // receiver.
        unregisterServiceBroadcast()
        mServiceBroadCastReceiver = null
    }


    override fun onServiceStatusReceived(serviceStatus: ServiceConst.ServiceStatus, intent: Bundle?) {
        Log.d(TAG, "[onServiceStatusReceived:Base]Received Status:" + serviceStatus.status)

        // Codes 2151 and 2152 are the list start and success statuses named in the logs. 2143 and
        // 2144 drive requests and unregistration, and every other code is handled as an error.
        when (serviceStatus.status) {

            2151 -> {
                Log.d(TAG, "Status: SERVICE_STATUS_PROJECT_GET_LIST_STARTED")

                // Spinner on and old error hidden while the list loads.
                mRefreshLayout?.isRefreshing = true

                mCustomExceptionHandlerLayout?.hideContainer()
            }

            2152 -> {
                Log.d(TAG, "Status: SERVICE_STATUS_PROJECT_GET_LIST_SUCCESS")
                mRefreshLayout?.isRefreshing = false

                // The unfiltered list is read from the service, not from the broadcast bundle.
                val projectList = WriterApplication.instance.serviceProject?.storedProjectList

                // Emptiness is tested after the past/current filter, so a filter that leaves
                // nothing shows the empty view.
                val filteredList = projectList?.let {
                    if (mShowPastProjects) {
                        BlCommon.getProjectsPast(it)
                    } else {
                        BlCommon.getProjectsCurrent(it)
                    }
                }

                // Only a non-empty filtered list is stored and shown. For example, when showing
                // past projects with none in the stored list, the empty view appears and
                // mProjectList stays null.
                if (filteredList != null && filteredList.size > 0) {

                    mProjectList = filteredList

                    toggleViews(true)

                    Log.d(TAG, "Successful Project Response: " + mProjectList?.size)

                    updateListAdapter(mProjectList!!)
                }
                else {
                    Log.d(TAG, "Empty Project Response.")
                    toggleViews(false)
                }
            }

            2143 -> {
                // Re-enters requestProjectList without forcing a refresh.
                requestProjectList()
            }

            2144 -> {
                // Stops listening until the next registration in onResume or requestProjectList.
                unregisterServiceBroadcast()
            }

            else -> {
                // Every other status stops the spinner and clears the list, so the next onResume
                // requests again. 2119 shows the network error, 2122 shows the unauthorized
                // message plus the session-expired dialog, and any other code shows the default
                // error.
                Log.d(TAG, "[onServiceStatusReceived:else]Received Status:" + serviceStatus.status)
                mRefreshLayout?.isRefreshing = false
                mProjectList = null

                when (serviceStatus.status) {
                    2119 -> hideMainView(true)
                    2122 -> {
                        mCustomExceptionHandlerLayout?.showErrorInlineWithUnauthorizedErrorMessage()
                        showSessionExpiredDialog()
                    }
                    else -> hideMainView(false)
                }
            }
        }
    }

    companion object {
        /**
         * The public keys are shared with callers as intent extra and result names.
         * KEY_PROJECTS_RESPONSE is used only for saved instance state. The two request codes tell
         * the alert dialog apart from the create activity result.
         */
        private val TAG = ActivitySelectProject::class.java.simpleName

        const val KEY_SELECTED_PROJECT = "key_selected_project"
        const val KEY_IS_PROJECT_CREATED = "key_is_project_created"
        const val KEY_SHOW_PAST_PROJECTS = "key_show_past_projects"
        const val KEY_MUST_SELECT_A_PROJECT = "key_must_select_a_project"
        const val KEY_SCREEN_NAME = "key_screen_name"

        private const val KEY_PROJECTS_RESPONSE = "key_tag_projects_response"

        private const val REQ_CODE_DIALOG_PROJECT_NOT_SELECTED = 5552
        private const val REQ_CODE_PROJECT_CREATE = 7031
    }
}
