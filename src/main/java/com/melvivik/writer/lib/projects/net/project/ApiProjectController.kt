/*
 * Sends project requests through the Retrofit ApiProject held by ApiProjectControllerBase, with
 * one method per endpoint and all of them following one pattern. Each method first asks the base
 * controller whether the session is authorized. If it is, the method builds the call and enqueues
 * it with a ProjectCallbacks wrapper around the caller's callback, so the response arrives
 * asynchronously. If it is not, the method reports at once through handleError. Any exception
 * raised while building or enqueuing is caught and also routed to handleError instead of being
 * propagated, and each method keeps the same first error code in both failure branches.
 */
package com.melvivik.writer.lib.projects.net.project

import android.util.Log

import com.melvivik.writer.lib.core.tool.logger.PWLogger.Level.DEBUG
import com.melvivik.writer.lib.core.tool.logger.PWLogger.Level.ERROR
import com.melvivik.writer.lib.core.tool.logger.PWLogger.Module.PROJECT
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager.log
import com.melvivik.writer.lib.projects.citationmap.ProjectCommon
import com.melvivik.writer.lib.projects.model.project.PWProject
import com.melvivik.writer.lib.projects.tool.callback.project.PWArchiveProjectCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWCreateProjectCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWDeleteProjectCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWProjectsCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWProjectsSummaryCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWUnarchiveProjectCallback
import com.melvivik.writer.lib.projects.tool.callback.project.PWUpdateProjectCallback
import com.melvivik.writer.lib.projects.tool.callback.project.ProjectCallbacks
import com.melvivik.writer.lib.projects.tool.callback.project.ProjectCallbacks.handleError

import java.io.UnsupportedEncodingException

/**
 * The constructor is private, so getInstance is the only way to obtain a controller.
 */
class ApiProjectController private constructor() {

    companion object {
        /**
         * Created lazily on the first getInstance call and never reset afterwards.
         */
        private var sharedInstance: ApiProjectController? = null
        private val logTag = ApiProjectController::class.java.simpleName

        /**
         * Synchronized, so two threads calling at once cannot each create a controller; the first
         * call creates the instance and later calls return that same one.
         */
        @Synchronized
        fun getInstance(): ApiProjectController {
            sharedInstance ?: let { sharedInstance = ApiProjectController() }
            return sharedInstance ?: getInstance()
        }
    }

    /**
     * Archives the project through a PUT. The callback defaults to null, and that value is passed
     * unchanged to both the ProjectArchiveCallback wrapper and handleError.
     */
    fun archiveProject(projectId: String, callback: PWArchiveProjectCallback? = null) {
        try {
            // Checking authorization before building the call means an unauthorized session never
            // reaches the network and gets 401 as the last handleError argument instead.
            if (ApiProjectControllerBase.getInstance().isAuthorized()) {
                // apiProject is nullable on the base controller; if it is null, the !! throws a
                // NullPointerException, which the catch below turns into a -999 error rather than
                // a crash.
                ApiProjectControllerBase.getInstance().apiProject!!.archiveProject(projectId)
                        .enqueue(ProjectCallbacks.ProjectArchiveCallback(callback))
                // Logged once the call is queued, not when the server answers.
                log(DEBUG, PROJECT, "Project Archive Request")
            } else {
                handleError(callback, -52, -2, 401)
                log(ERROR, PROJECT, "Unauthorized")
            }
        } catch (e: Exception) {
            Log.d(logTag, "[ApiProjectController:requestProjects:Exception]Exception Occurred:" + e.message)
            // The caught-exception path passes -999 as the last argument, while the first two
            // arguments match the unauthorized branch.
            handleError(callback, -52, -2, -999)
            log(ERROR, PROJECT, "Generic Error Occurred")
        }
    }

    fun createProject(
        project: PWProject,
        callback: PWCreateProjectCallback? = null
    ) {
        try {
            if (ApiProjectControllerBase.getInstance().isAuthorized()) {
                ApiProjectControllerBase.getInstance().apiProject!!.createProject(project)
                        .enqueue(ProjectCallbacks.CreateCallback(callback))
                log(DEBUG, PROJECT, "Create Project Request")
            } else {
                handleError(callback, -14, -2, 401)
                log(ERROR, PROJECT, "Unauthorized")
            }
        } catch (e: Exception) {
            handleError(callback, -14, -2, -999)
            log(ERROR, PROJECT, "Generic Error Occurred")
        }
    }

    /**
     * projectId and revisionId fill the DELETE path in that order, so swapping them targets a
     * different URL.
     */
    fun deleteProject(projectId: String, revisionId: String,
                      callback: PWDeleteProjectCallback? = null) {
        try {
            if (ApiProjectControllerBase.getInstance().isAuthorized()) {
                ApiProjectControllerBase.getInstance().apiProject!!.deleteProject(projectId, revisionId)
                        .enqueue(ProjectCallbacks.DeleteCallback(callback))
                log(DEBUG, PROJECT, "Delete Project Request")
            } else {
                handleError(callback, -16, -2, 401)
                log(ERROR, PROJECT, "Unauthorized")
            }
        } catch (e: Exception) {
            handleError(callback, -16, -2, -999)
            log(ERROR, PROJECT, "Generic Error Occurred")
        }
    }

    fun requestProjects(callback: PWProjectsCallback? = null) {
        try {
            if (ApiProjectControllerBase.getInstance().isAuthorized()) {
                // A fresh timestamp is encoded on every request and sent as the timeStamp query
                // parameter; because it is computed inside the try block, any failure here also
                // lands in the catch blocks below.
                val timeStamp = ProjectCommon.encodeCurrentTimestamp()
                ApiProjectControllerBase.getInstance().apiProject!!.requestProjects(timeStamp)
                        .enqueue(ProjectCallbacks.ProjectsCallback(callback))
                log(DEBUG, PROJECT, "Project List Request")
            } else {
                handleError(callback, -17, -2, 401)
                log(ERROR, PROJECT, "Unauthorized")
            }
        } catch (e: UnsupportedEncodingException) {
            // UnsupportedEncodingException gets its own log text but the same -17, -2, -999 error
            // as any other exception.
            Log.d(logTag, "[ApiProjectController:requestProjects:UnsupportedEncodingException]Exception Occurred:" + e.message)
            handleError(callback, -17, -2, -999)
            log(ERROR, PROJECT, "Generic Error Occurred")
        } catch (e: Exception) {
            Log.d(logTag, "[ApiProjectController:requestProjects:Exception]Exception Occurred:" + e.message)
            handleError(callback, -17, -2, -999)
            log(ERROR, PROJECT, "Generic Error Occurred")
        }
    }

    fun requestProjectsSummary(callback: PWProjectsSummaryCallback? = null) {
        try {
            if (ApiProjectControllerBase.getInstance().isAuthorized()) {
                // Uses the same timestamp step as requestProjects, but calls the summaryList
                // endpoint and reports errors with code -54.
                val timeStamp = ProjectCommon.encodeCurrentTimestamp()
                ApiProjectControllerBase.getInstance().apiProject!!.requestProjectsSummary(timeStamp)
                        .enqueue(ProjectCallbacks.ProjectsSummaryCallback(callback))
                log(DEBUG, PROJECT, "Project Summary Request")
            } else {
                handleError(callback, -54, -2, 401)
                log(ERROR, PROJECT, "Unauthorized")
            }
        } catch (e: UnsupportedEncodingException) {
            Log.d(logTag, "[ApiProjectController:requestProjectsSummary:UnsupportedEncodingException]Exception Occurred:" + e.message)
            handleError(callback, -54, -2, -999)
            log(ERROR, PROJECT, "Generic Error Occurred")
        } catch (e: Exception) {
            Log.d(logTag, "[ApiProjectController:requestProjectsSummary:Exception]Exception Occurred:" + e.message)
            handleError(callback, -54, -2, -999)
            log(ERROR, PROJECT, "Generic Error Occurred")
        }
    }

    /**
     * Mirrors archiveProject, using the unarchive endpoint and code -53.
     */
    fun unarchiveProject(projectId: String, callback: PWUnarchiveProjectCallback? =null) {
        try {
            if (ApiProjectControllerBase.getInstance().isAuthorized()) {
                ApiProjectControllerBase.getInstance().apiProject!!.unarchiveProject(projectId)
                        .enqueue(ProjectCallbacks.ProjectUnarchiveCallback(callback))
                log(DEBUG, PROJECT, "Project Unarchive Request")
            } else {
                handleError(callback, -53, -2, 401)
                log(ERROR, PROJECT, "Unauthorized")
            }
        } catch (e: Exception) {
            Log.d(logTag, "[ApiProjectController:requestProjects:Exception]Exception Occurred:" + e.message)
            handleError(callback, -53, -2, -999)
            log(ERROR, PROJECT, "Generic Error Occurred")
        }
    }

    fun updateProject(project: PWProject, callback: PWUpdateProjectCallback? = null) {
        try {
            if (ApiProjectControllerBase.getInstance().isAuthorized()) {
                // The path ID is read from the project itself, so the object passed in must
                // already carry the ID of the project to update; the whole object is sent as the
                // body.
                ApiProjectControllerBase.getInstance().apiProject!!.updateProject(project.getProjectId(), project)
                        .enqueue(ProjectCallbacks.UpdateCallback(callback))
                log(DEBUG, PROJECT, "Update Project Request")
            } else {
                handleError(callback, -15, -2, 401)
                log(ERROR, PROJECT, "Unauthorized")
            }
        } catch (e: Exception) {
            handleError(callback, -15, -2, -999)
            log(ERROR, PROJECT, "Generic Error Occurred")
        }
    }
}
