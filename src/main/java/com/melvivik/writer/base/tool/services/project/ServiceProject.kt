/*
 * Keeps a cached list of projects and project summaries for the app and runs create, update,
 * delete, archive and unarchive requests through PWProjectService, reporting each step as a
 * numbered status broadcast. A caller binds, gets the service from BinderProject and calls a
 * request method, which checks the network, sets a service mode, starts the library call and
 * broadcasts a "started" status; the library later calls one of the callback overrides, which
 * stores results, logs an analytics event and broadcasts the outcome. Lists are served from memory
 * for five minutes after a successful load. Per-operation state such as selectedProject,
 * addToCalendar and the analytics values lives in single fields, so a new operation overwrites
 * what an earlier, unfinished one stored.
 */
package com.melvivik.writer.base.tool.services.project

import android.app.Activity
import android.content.Intent
import android.os.Binder
import android.os.Bundle
import android.os.IBinder
import android.util.Log

import com.melvivik.writer.base.R
import com.melvivik.writer.base.WriterApplication
import com.melvivik.writer.base.model.calendar.CalendarEvent
import com.melvivik.writer.base.model.service.ServiceConst
import com.melvivik.writer.base.tool.analytics.EventLogger
import com.melvivik.writer.base.tool.calendar.WriterCalendar
import com.melvivik.writer.base.tool.services.ServiceBase
import com.melvivik.writer.base.tool.widget.AppWidgetProjects
import com.melvivik.writer.base.util.bl.BlCommon
import com.melvivik.writer.base.util.ui.UiCommon
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategoryItem
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.model.project.PWProjectSummary
import com.melvivik.writer.lib.projects.model.project.response.PWProjectResponse
import com.melvivik.writer.lib.projects.net.project.PWProjectService
import com.melvivik.writer.lib.projects.tool.callback.project.PWArchiveProjectCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWCreateProjectCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWDeleteProjectCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWProjectsCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWProjectsSummaryCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWUnarchiveProjectCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWUpdateProjectCallback

import java.net.HttpURLConnection

/**
 * Acts as its own callback for every project request, so each PWProjectService call passes `this`
 * and the result arrives in the matching onXxxSuccess or onXxxError override below.
 */
class ServiceProject : ServiceBase(), PWUpdateProjectCallback, PWCreateProjectCallback, PWDeleteProjectCallback,
        PWProjectsCallback, PWArchiveProjectCallback, PWUnarchiveProjectCallback, PWProjectsSummaryCallback {

    //region Members
    private var selectedProject: PWProject? = null
    /**
     * Only projects with a non-null style, or null when nothing valid is loaded, a request is in
     * flight or the last request failed.
     */
    private var projectList: ArrayList<PWProject>? = null
    /**
     * Epoch millis of the last non-empty project load; 0 means never loaded or reset, which
     * canReturnStoredProjectList treats as stale.
     */
    private var projectListUpdatedTime: Long = 0
    /**
     * Summaries with a non-null project style, filled by onProjectsSummarySuccess and edited in
     * place by updateStoredProjectSummary.
     */
    private var projectSummaries: ArrayList<PWProjectSummary>? = null
    private var projectSummariesUpdatedTime: Long = 0
    /**
     * Analytics context stored by setAnalyticsValues for the current operation;
     * processProjectAnalyticsEvent dereferences it with !!, so it must be set before any callback
     * that logs an event.
     */
    private var activity: Activity? = null
    private var tag = ""
    private var eventKey = ""
    private var screenName = ""
    /**
     * Comes from the last create or update call and is used both for the calendar push and as a
     * reported analytics value; onCreateProjectSuccess clears it when calendar permission is
     * missing.
     */
    private var addToCalendar = false
    //endregion

    // region Service Methods
    override fun onBind(intent: Intent): IBinder? {
        // A project mode first, so the bound status goes out on the projects action.
        setServiceMode(ServiceConst.ServiceMode(1145))
        // The status broadcast follows the mode change, the same order every request method below
        // uses.
        broadcastStatus(ServiceConst.ServiceStatus(2143))
        return BinderProject(this)
    }

    /**
     * Sends an unbind status before handing off to the base implementation, so listeners hear it
     * while the service is still alive.
     */
    override fun onUnbind(intent: Intent?): Boolean {
        broadcastStatus(ServiceConst.ServiceStatus(2144))
        return super.onUnbind(intent)
    }

    /**
     * START_STICKY asks Android to recreate the service after it is killed, and the restart may
     * pass a null intent, which is ignored here since no intent data is read.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return START_STICKY
    }

    /**
     * Called before each PWProjectService request, so the library is set up before any network
     * call goes out.
     */
    private fun initializeProjectService() {
        WriterApplication.getInstance().initializeProjectService()
    }
    //endregion

    // region Interface Methods
    fun resetStoredProjectList() {
        // Zeroing both timestamps and nulling both lists forces the next requestProjectList and
        // requestProjectSummary to go to the network.
        projectList = null
        projectSummaries = null
        projectListUpdatedTime = 0
        projectSummariesUpdatedTime = 0
    }

    /**
     * Returns the cached list only while it is fresh; callers get null rather than stale data and
     * must then call requestProjectList.
     */
    val storedProjectList: ArrayList<PWProject>?
        get() = if (canReturnStoredProjectList(false)) {
            projectList
        } else {
            null
        }

    /**
     * When the cache is fresh it broadcasts the same status as a completed load (2152), so a
     * listener handles cached and network results the same way and then reads storedProjectList.
     */
    fun requestProjectList(shouldRefresh: Boolean = false) {
        if (canReturnStoredProjectList(shouldRefresh)) {
            // No network call and no state change here; the cached list and its timestamp stay as
            // they are.
            broadcastStatus(ServiceConst.ServiceStatus(2152))
        } else {
            if (UiCommon.isNetworkConnected(this)) {
                initializeProjectService()
                setServiceMode(ServiceConst.ServiceMode(1145))
                PWProjectService.requestProjects(this)
                broadcastStatus(ServiceConst.ServiceStatus(2151))
                Log.d(TAG, "Requesting project list.")
            } else {
                broadcastStatus(ServiceConst.ServiceStatus(2119))
            }
            // Runs after both the network and offline branches, so storedProjectList returns null
            // until onProjectsSuccess stores a new list.
            projectList = null
        }
    }

    /**
     * Fresh means a list is present, no refresh was asked for, and it was stored less than five
     * minutes ago; for example a list stored at 1,000,000 ms is served at 1,250,000 ms (250,000 <
     * 300,000) but not at 1,300,000 ms, where the gap equals the limit.
     */
    private fun canReturnStoredProjectList(shouldRefresh: Boolean): Boolean {
        var canReturn = false
        if (projectList != null && !shouldRefresh) {
            val currentTimeInMillis = System.currentTimeMillis()
            // A timestamp of 0 fails the first test, so a list without a recorded load time is
            // never served.
            if (projectListUpdatedTime > 0 && (currentTimeInMillis - projectListUpdatedTime) < FIVE_MINUTES_IN_MILLIS) {
                canReturn = true
            }
        }
        return canReturn
    }
    //endregion

    //region Projects
    override fun onProjectsSuccess(response: PWProjectResponse.ProjectsResponse) {
        // An empty response stores null, not an empty list, and leaves the timestamp alone, so the
        // cache reads as empty and the next request goes to the network.
        if (!response.projects.isEmpty()) {
            // The cast needs the response to hold an ArrayList at runtime; otherwise it throws
            // ClassCastException before anything is stored.
            projectList = filterProjects(response.projects as ArrayList<PWProject>)
            projectListUpdatedTime = System.currentTimeMillis()
            Log.d(TAG, "Successful Project Response:" + response.projects.size)
        } else {
            Log.d(TAG, "Empty Project Response.")
            // The completion status below is sent in both branches, so listeners must check
            // storedProjectList for null to tell an empty result from a filled one.
            projectList = null
        }

        broadcastStatus(ServiceConst.ServiceStatus(2152))
    }

    override fun onProjectsError(errorEvent: PWErrorEvent) {
        val message = getString(R.string.dialogCustom_ErrorMessageDefaultText) + " " + errorEvent.errorMessage
        Log.d(TAG, message)
        projectList = null

        // A 401 both broadcasts its own status and posts the error event on the bus, so handlers
        // elsewhere in the app also receive it.
        if (errorEvent.errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            broadcastStatus(ServiceConst.ServiceStatus(2122))
            BusManager.post(errorEvent)
        } else {
            // Server/Http error code encountered
            broadcastStatus(ServiceConst.ServiceStatus(2120))
        }
    }

    /**
     * Keeps only projects whose style is non-null, since analytics later reads the style with !!;
     * for example three projects with one null style give a list of two in the original order.
     */
    private fun filterProjects(allProjects: ArrayList<PWProject>): ArrayList<PWProject> {
        val tempList = ArrayList<PWProject>()

        for (project in allProjects) {
            if (project.getProjectStyle() != null) {
                Log.d(TAG, "Valid project found: " + project.getProjectId())
                tempList.add(project)
            }
        }
        return tempList
    }
    //endregion

    // region Project Summary
    fun getStoredProjectSummaries(): ArrayList<PWProjectSummary>? {
        // Same five-minute rule as storedProjectList, applied to the summary cache.
        return if (canReturnStoredProjectSummary(false)) {
            projectSummaries
        } else {
            null
        }
    }

    /**
     * Scans the fresh summaries in order and returns the first one holding any checklist item with
     * the same categoryId as the given item, so an exact itemUid match in a later summary is not
     * reached; returns null when the cache is stale or nothing matches.
     */
    fun getStoredProjectSummaryRelevantTo(checklistItem: PWChecklistCategoryItem): PWProjectSummary? {
        var result: PWProjectSummary? = null

        if (canReturnStoredProjectSummary(false)) {
            // The !! holds because canReturnStoredProjectSummary is true only when
            // projectSummaries is non-null.
            for (projectSummary in projectSummaries!!) {
                val checklists = projectSummary.checklists
                if (checklists != null && !checklists.isEmpty()) {
                    for (categoryRef in checklists) {
                        val categoryItems = categoryRef.categoryItems

                        if (categoryItems != null && !categoryItems.isEmpty()) {
                            for (categoryRefItem in categoryItems) {
                                // The inner break leaves only the item loop, so the checks on
                                // result below are needed to stop the category and summary loops
                                // as well.
                                if (categoryRefItem.itemUid == checklistItem.itemUid && categoryRefItem.categoryId == checklistItem.categoryId) {
                                    result = projectSummary
                                    break
                                } else if (categoryRefItem.categoryId == checklistItem.categoryId){
                                    result = projectSummary
                                    break
                                }
                            }
                        }

                        // Stops scanning further categories of this summary once a match is found.
                        if (result != null) {
                            break
                        }
                    }
                }

                if (result != null) {
                    break
                }
            }
        }

        return result
    }

    /**
     * Unlike the public getters, this lookup ignores the five-minute freshness rule and searches
     * whatever summaries are held, skipping entries without a project.
     */
    private fun getStoredProjectSummary(projectId: String): PWProjectSummary? {
        var projectSummary: PWProjectSummary? = null
        if (projectSummaries != null) {
            for (ps in projectSummaries!!) {
                if (ps.project != null && ps.project!!.getProjectId() == projectId) {
                    projectSummary = ps
                    break
                }
            }
        }

        return projectSummary
    }

    /**
     * Returns null both when no summary with this project id is held and when the matching summary
     * has no checklists.
     */
    fun getChecklistForAStoredProjectSummary(projectId: String) : List<PWChecklistCategory>? {
        val storedProjectSummary = getStoredProjectSummary(projectId)
        return storedProjectSummary?.checklists
    }

    /**
     * Overwrites project and checklists in place on every held summary with the same project id; a
     * summary not already held is not added, and the freshness timestamp is not changed.
     */
    fun updateStoredProjectSummary(projectSummaryToUpdate: PWProjectSummary) {
        if (projectSummaries != null && !projectSummaries!!.isEmpty()) {
            for (ps in projectSummaries!!) {
                if (ps.project != null && projectSummaryToUpdate.project != null && ps.project!!.getProjectId() == projectSummaryToUpdate.project!!.getProjectId()) {
                    // Changing the held object means any caller still holding a list returned
                    // earlier sees the new values too.
                    ps.project = projectSummaryToUpdate.project
                    ps.checklists = projectSummaryToUpdate.checklists
                }
            }
        }
    }

    /**
     * Follows the same path as requestProjectList, using the summary cache, its own mode and its
     * own statuses (2157 when done, 2158 when started).
     */
    fun requestProjectSummary(shouldRefresh: Boolean = false) {
        if (canReturnStoredProjectSummary(shouldRefresh)) {
            broadcastStatus(ServiceConst.ServiceStatus(2157))
        } else {
            if (UiCommon.isNetworkConnected(this)) {
                initializeProjectService()
                setServiceMode(ServiceConst.ServiceMode(1151))
                PWProjectService.requestProjectsSummary(this)
                broadcastStatus(ServiceConst.ServiceStatus(2158))
                Log.d(TAG, "Requesting project Summary.")
            } else {
                broadcastStatus(ServiceConst.ServiceStatus(2119))
            }
            // Clears the summary cache on both the online and offline paths, so
            // getStoredProjectSummaries returns null until a response arrives.
            projectSummaries = null
        }
    }

    /**
     * Same freshness test as canReturnStoredProjectList, using the summary list and its own
     * timestamp.
     */
    private fun canReturnStoredProjectSummary(shouldRefresh: Boolean): Boolean {
        var canReturn = false
        if (projectSummaries != null && !shouldRefresh) {
            val currentTimeInMillis = System.currentTimeMillis()
            if (projectSummariesUpdatedTime > 0 && (currentTimeInMillis - projectSummariesUpdatedTime) < FIVE_MINUTES_IN_MILLIS) {
                canReturn = true
            }
        }
        return canReturn
    }

    override fun onProjectsSummarySuccess(response: PWProjectResponse.ProjectsSummaryResponse) {
        if (!response.projectsSummary.isEmpty()) {
            // Requires the response list to be an ArrayList at runtime; the filtered list, not the
            // raw response, is what the widget and the application receive next.
            projectSummaries = filterProjectSummary(response.projectsSummary as ArrayList<PWProjectSummary>)
            projectSummariesUpdatedTime = System.currentTimeMillis()
            Log.d(TAG, "Successful Project Summary Response:" + response.projectsSummary.size)
            // The widget is refreshed only after projectSummaries and its timestamp are set, so it
            // reads the new data.
            AppWidgetProjects.updateProjectsAppWidget(this)
            WriterApplication.getInstance().processProjectList(projectSummaries)
        } else {
            Log.d(TAG, "Empty Project Summary Response.")
            projectSummaries = null
            // With an empty response the widget gets an explicit empty-list action instead of a
            // plain refresh, and the application is not given a list.
            AppWidgetProjects.updateProjectsAppWidget(this, "com.melvivik.writer.base.tool.action.broadcast.widget.projects_app_widget_empty_list")
        }

        broadcastStatus(ServiceConst.ServiceStatus(2157))
    }

    override fun onProjectsSummaryError(errorEvent: PWErrorEvent) {
        val message = getString(R.string.dialogCustom_ErrorMessageDefaultText) + " " + errorEvent.errorMessage
        Log.d(TAG, message)
        projectSummaries = null

        // Each failure path also tells the widget which state to show, using an unauthorized
        // action for 401 and an error action for every other code.
        if (errorEvent.errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            AppWidgetProjects.updateProjectsAppWidget(this, "com.melvivik.writer.base.tool.action.broadcast.widget.projects_app_widget_unauthorized")
            broadcastStatus(ServiceConst.ServiceStatus(2122))
            BusManager.post(errorEvent)
        } else {
            // Server/Http error code encountered
            AppWidgetProjects.updateProjectsAppWidget(this, "com.melvivik.writer.base.tool.action.broadcast.widget.projects_app_widget_error")
            broadcastStatus(ServiceConst.ServiceStatus(2120))
        }
    }

    /**
     * Same rule as filterProjects, applied through the summary's project; a summary whose project
     * is null is dropped as well.
     */
    private fun filterProjectSummary(projectsSummary: ArrayList<PWProjectSummary>): ArrayList<PWProjectSummary> {
        val tempList = ArrayList<PWProjectSummary>()

        for (projectSummary in projectsSummary) {
            if (projectSummary.project?.getProjectStyle() != null) {
                Log.d(TAG, "Valid project found: " + projectSummary.project?.getProjectId())
                tempList.add(projectSummary)
            }
        }
        return tempList
    }
    //endregion

    //region Create Projects

    fun createProject(projectToCreate: PWProject, addToCalendar: Boolean, activity: Activity, tag: String, eventKey: String, screenName: String) {
        // Offline, nothing is stored and only the offline status (2119) is broadcast, so the
        // analytics values from an earlier operation remain.
        if (UiCommon.isNetworkConnected(this)) {
            setAnalyticsValues(activity, tag, eventKey, screenName)
            // Stored for onCreateProjectError, which only gets an error event and logs analytics
            // against this project.
            selectedProject = projectToCreate
            this.addToCalendar = addToCalendar

            initializeProjectService()
            setServiceMode(ServiceConst.ServiceMode(1146))
            PWProjectService.createProject(projectToCreate, this)
            broadcastStatus(ServiceConst.ServiceStatus(2147))
            Log.d(TAG, "[ServiceProject:createProject]Creating project:" + projectToCreate.getProjectName())
        } else {
            broadcastStatus(ServiceConst.ServiceStatus(2119))
        }
    }

    /**
     * Uses the project returned by the server, not selectedProject, for the calendar push, the
     * analytics event and the bundle sent with status 2148.
     */
    override fun onCreateProjectSuccess(project: PWProject) {
        Log.d(TAG, "Created Project Successfully. ProjectName:${project.getProjectName()}" + " [${project.getProjectId()}]")

        if (hasCalendarPermissions()) {
            // Pairs the new project with checklists from any held summary with the same id,
            // falling back to an empty list, since a new project usually has none stored yet.
            WriterCalendar.pushProjectEventToCalendar(addToCalendar, PWProjectSummary(project, getChecklistForAStoredProjectSummary(project.getProjectId()) ?: arrayListOf()), CalendarEvent.MODE_CREATE)
        } else {
            // Without calendar permission the flag is cleared before the analytics event below, so
            // the event reports that nothing was added to the calendar.
            this.addToCalendar = false
        }
        // Must run after the permission check above, because the analytics event reads the
        // addToCalendar field.
        this.processProjectAnalyticsEvent(project, "success")

        val bundle = Bundle()
        bundle.putParcelable("extra_bundle_key_project", project)
        broadcastStatus(ServiceConst.ServiceStatus(2148), bundle)
    }

    override fun onCreateProjectError(errorEvent: PWErrorEvent) {
        val message = getString(R.string.dialogCustom_ErrorMessageDefaultText) + " " + errorEvent.errorMessage
        Log.d(TAG, message)

        // Builds the debug text from the error code, message and description with the analytics
        // format string, then logs a failure event against the project stored by createProject.
        val debugMessage = String.format(getString(R.string.analytics_debugMessageError), errorEvent.errorCode, errorEvent.errorMessage, errorEvent.errorDescription)
        this.processProjectAnalyticsEvent(selectedProject, "failure", debugMessage)

        if (errorEvent.errorCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
            broadcastStatus(ServiceConst.ServiceStatus(2122))
            BusManager.post(errorEvent)
        } else {
            // Server/Http error code encountered
            broadcastStatus(ServiceConst.ServiceStatus(2120))
        }
    }
    //endregion

    //region Update Projects

    fun updateProject(projectToUpdate: PWProject, addToCalendar: Boolean, activity: Activity, tag: String, eventKey: String, screenName: String) {
        // Unlike createProject, the analytics values and flags are stored before the network
        // check, so they change even when the update cannot be sent.
        setAnalyticsValues(activity, tag, eventKey, screenName)
        selectedProject = projectToUpdate
        this.addToCalendar = addToCalendar

        Log.d(TAG, "[ServiceProject:updateProject]Updating project:" + projectToUpdate.getProjectName())
        processUpdateProject(projectToUpdate)
    }

    /**
     * Only this method checks the network for updates; an offline call broadcasts 2119 and sends
     * nothing.
     */
    private fun processUpdateProject(projectToUpdate: PWProject) {
        if (UiCommon.isNetworkConnected(this)) {
            initializeProjectService()
            setServiceMode(ServiceConst.ServiceMode(1147))
            PWProjectService.updateProject(projectToUpdate, this)
            broadcastStatus(ServiceConst.ServiceStatus(2145))

            Log.d(TAG, "[ServiceProject:processUpdateProject]Updating project:" + projectToUpdate.getProjectName())
        } else {
            broadcastStatus(ServiceConst.ServiceStatus(2119))
        }
    }

    /**
     * Works like onCreateProjectSuccess but uses update mode and status 2146, and keeps
     * addToCalendar as given even when calendar permission is missing.
     */
    override fun onUpdateProjectSuccess(project: PWProject) {
        Log.d(TAG, "Updated Project Successfully. ProjectName:${project.getProjectName()}" + " [${project.getProjectId()}]")

        // The calendar entry is built from the server's project plus any held checklists for its
        // id, or an empty list if none are held.
        if (hasCalendarPermissions()) {
            WriterCalendar.pushProjectEventToCalendar(addToCalendar, PWProjectSummary(project, getChecklistForAStoredProjectSummary(project.getProjectId()) ?: arrayListOf()), CalendarEvent.MODE_UPDATE)
        }
        this.processProjectAnalyticsEvent(project, "success")

        val bundle = Bundle()
        bundle.putParcelable("extra_bundle_key_project", project)
        broadcastStatus(ServiceConst.ServiceStatus(2146), bundle)
    }

    override fun onUpdateProjectError(errorEvent: PWErrorEvent) {
        val message = getString(R.string.dialogCustom_ErrorMessageDefaultText) + " " + errorEvent.errorMessage
        Log.d(TAG, message)

        // A 409 conflict gets its own status (2123) here, while create errors treat it like any
        // other server error.
        when (errorEvent.errorCode) {
            HttpURLConnection.HTTP_CONFLICT -> broadcastStatus(ServiceConst.ServiceStatus(2123))
            HttpURLConnection.HTTP_UNAUTHORIZED -> {
                broadcastStatus(ServiceConst.ServiceStatus(2122))
                BusManager.post(errorEvent)
            }
            else -> // Server/Http error code encountered
                broadcastStatus(ServiceConst.ServiceStatus(2120))
        }

        // Analytics runs after the broadcast here, the reverse of processError, so listeners are
        // notified before the event is logged.
        val debugMessage = String.format(getString(R.string.analytics_debugMessageError), errorEvent.errorCode, errorEvent.errorMessage, errorEvent.errorDescription)
        this.processProjectAnalyticsEvent(selectedProject, "failure", debugMessage)
    }
    //endregion

    //region Delete Projects
    fun deleteProject(projectToDelete: PWProject, activity: Activity, tag: String, eventKey: String, screenName: String) {
        // Delete, archive and unarchive share one shape: store the analytics context and
        // selectedProject, set a mode, call the service and broadcast a started status, or
        // broadcast 2119 when offline.
        if (UiCommon.isNetworkConnected(this)) {
            setAnalyticsValues(activity, tag, eventKey, screenName)
            selectedProject = projectToDelete
            initializeProjectService()
            setServiceMode(ServiceConst.ServiceMode(1148))
            // The delete call needs the project's revisionId, and the !! throws if the passed
            // project has none.
            PWProjectService.deleteProject(projectToDelete.getProjectId(), projectToDelete.revisionId!!, this)
            broadcastStatus(ServiceConst.ServiceStatus(2149))

            Log.d(TAG, "Deleting project:" + projectToDelete.getProjectName())
        } else {
            broadcastStatus(ServiceConst.ServiceStatus(2119))
        }
    }

    /**
     * The server response is not read; the log, the analytics event and the calendar removal all
     * use selectedProject as stored by deleteProject.
     */
    override fun onDeleteProjectSuccess(response: PWProjectResponse.DeleteProjectResponse) {
        Log.d(TAG, "Project Deleted Successfully. ProjectName:" + selectedProject?.getProjectName())
        this.processProjectAnalyticsEvent(this.selectedProject, "success")
        // The calendar event keyed by the project id is removed only when permission is granted
        // and a project is stored.
        if (hasCalendarPermissions() && selectedProject != null) {
            WriterCalendar.deleteCalendarEvent(selectedProject?.getProjectId() ?: throw NullPointerException())
        }
        broadcastStatus(ServiceConst.ServiceStatus(2150))
    }

    /**
     * Delete, archive and unarchive errors share processError, which logs analytics before
     * broadcasting.
     */
    override fun onDeleteProjectError(errorEvent: PWErrorEvent) {
        processError(errorEvent)
    }
    //end region

    //region Archive Projects
    fun archiveProject(projectToArchive: PWProject, activity: Activity, tag: String, eventKey: String, screenName: String) {
        // Archive sends only the project id, with no revision.
        if (UiCommon.isNetworkConnected(this)) {
            setAnalyticsValues(activity, tag, eventKey, screenName)
            selectedProject = projectToArchive
            initializeProjectService()
            setServiceMode(ServiceConst.ServiceMode(1149))
            PWProjectService.archiveProject(projectToArchive.getProjectId(), this)
            broadcastStatus(ServiceConst.ServiceStatus(2153))
            Log.d(TAG, "Archiving project:" + projectToArchive.getProjectName())
        } else {
            broadcastStatus(ServiceConst.ServiceStatus(2119))
        }
    }

    /**
     * Like onDeleteProjectSuccess, this ignores the response body and relies on selectedProject
     * for analytics.
     */
    override fun onArchiveProjectSuccess(response: PWProjectResponse.PWArchiveProjectResponse) {
        Log.d(TAG, "Project Archived Successfully. ProjectName:" + selectedProject?.getProjectName())
        this.processProjectAnalyticsEvent(this.selectedProject, "success")
        broadcastStatus(ServiceConst.ServiceStatus(2154))
    }

    override fun onArchiveProjectError(errorEvent: PWErrorEvent) {
        processError(errorEvent)
    }
    //endregion

    //region Unarchive Projects

    fun unarchiveProject(projectToArchive: PWProject, activity: Activity, tag: String, eventKey: String, screenName: String) {
        // Mirrors archiveProject with its own mode (1150) and statuses (2155 when started, 2156
        // when done).
        if (UiCommon.isNetworkConnected(this)) {
            setAnalyticsValues(activity, tag, eventKey, screenName)
            selectedProject = projectToArchive
            initializeProjectService()
            setServiceMode(ServiceConst.ServiceMode(1150))
            PWProjectService.unarchiveProject(projectToArchive.getProjectId(), this)
            broadcastStatus(ServiceConst.ServiceStatus(2155))
            Log.d(TAG, "Archiving project:" + projectToArchive.getProjectName())
        } else {
            broadcastStatus(ServiceConst.ServiceStatus(2119))
        }
    }

    /**
     * Reports success through selectedProject, which unarchiveProject set.
     */
    override fun onUnarchiveProjectSuccess(response: PWProjectResponse.PWUnarchiveProjectResponse) {
        Log.d(TAG, "Project Archived Successfully. ProjectName:" + selectedProject?.getProjectName())
        this.processProjectAnalyticsEvent(this.selectedProject, "success")
        broadcastStatus(ServiceConst.ServiceStatus(2156))
    }

    override fun onUnarchiveProjectError(errorEvent: PWErrorEvent) {
        processError(errorEvent)
    }

    //endregion

    //region Error Processing for Delete, Archive, Unarchive
    private fun processError(errorEvent: PWErrorEvent) {
        // Shared error path that logs the message, records a failure analytics event against
        // selectedProject and then broadcasts by HTTP code.
        val message = getString(R.string.dialogCustom_ErrorMessageDefaultText) + " " + errorEvent.errorMessage
        Log.d(TAG, message)

        val debugMessage = String.format(getString(R.string.analytics_debugMessageError), errorEvent.errorCode, errorEvent.errorMessage, errorEvent.errorDescription)
        this.processProjectAnalyticsEvent(selectedProject, "failure", debugMessage)

        // 409 goes to 2123, 401 to 2122 plus a bus post, and any other code to 2120.
        when (errorEvent.errorCode) {
            HttpURLConnection.HTTP_CONFLICT ->
                broadcastStatus(ServiceConst.ServiceStatus(2123))
            HttpURLConnection.HTTP_UNAUTHORIZED -> {
                broadcastStatus(ServiceConst.ServiceStatus(2122))
                BusManager.post(errorEvent)
            }
            else ->
                // Server/Http error code encountered
                broadcastStatus(ServiceConst.ServiceStatus(2120))
        }
    }

    //endregion

    //region Analytics

    private fun setAnalyticsValues(activity: Activity?, tag: String, eventKey: String, screenName: String) {
        // Overwrites the analytics context of any earlier operation; callbacks always log against
        // the latest values.
        this.activity = activity
        this.tag = tag
        this.eventKey = eventKey
        this.screenName = screenName
    }

    /**
     * A null project, as when selectedProject was never set, skips logging entirely.
     */
    private fun processProjectAnalyticsEvent(project: PWProject?, responseStatus: String, debugMessage: String? = null) {
        if (project == null) {
            return
        }

        // An unset counting unit becomes an empty string instead of null.
        val countingTypeOfLength = project.lengthCountedIn?.name ?: ""

        // Assumes activity was stored by setAnalyticsValues; if it is null, !! throws.
        val gtmEventBuilder = EventLogger.GTMEvent.Builder(activity!!,
                tag,
                eventKey,
                screenName,
                responseStatus)
        // The due date is sent twice, once formatted as MM/dd/yyyy and once as hh:mm a; the style
        // is read with !!, so the project must have a non-null style.
        gtmEventBuilder.setProjectEvent(project.getProjectId(),
                project.getProjectName(),
                BlCommon.convertDate(project.getProjectDueDate(), "MM/dd/yyyy"),
                project.length ?: "",
                project.getProjectStyle()!!.key,
                project.isEmailAlerted(),
                addToCalendar,
                project.getProjectType().toString(),
                BlCommon.convertDate(project.getProjectDueDate(), "hh:mm a"),
                countingTypeOfLength)
        gtmEventBuilder.setDebugMessage(debugMessage)

        EventLogger.getInstance(this)
                .pushEvent(gtmEventBuilder.build())
    }
    //endregion

    //region Calendar
    private fun hasCalendarPermissions(): Boolean {
        // Checked again on every success callback, since permission can be granted or revoked
        // while a request runs.
        return UiCommon.checkRuntimePermissions(this, UiCommon.CALENDAR_PERMISSIONS)
    }
    //endregion

    class BinderProject (private val serviceProject: ServiceProject): Binder() {
        /**
         * Hands bound clients this service instance itself, so they call its methods directly
         * instead of through IPC.
         */
        fun getProjectService() : ServiceProject {
            return serviceProject
        }
    }

    /**
     * Holds the log tag and the cache lifetime shared by both freshness checks.
     */
    companion object {
        private val TAG = ServiceProject::class.java.simpleName
        /**
         * Five minutes in milliseconds: 5 × 60 × 1000 = 300,000.
         */
        private const val FIVE_MINUTES_IN_MILLIS: Long = 5 * 60 * 1000
    }

}
