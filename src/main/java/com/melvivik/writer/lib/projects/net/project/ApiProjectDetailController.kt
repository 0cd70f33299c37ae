/*
 * Sends asynchronous project-detail requests through the shared service in
 * ApiProjectControllerBase. A reply goes to ProjectDetailCallbacks.ProjectDetailsCallback, so this
 * method returns before any result arrives. Failures found before the call is queued go through
 * reportError. That sends them to the caller's callback, or to ProjectCommon.postError when no
 * callback was given.
 */
package com.melvivik.writer.lib.projects.net.project

import android.util.Log

import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager
import com.melvivik.writer.lib.projects.citationmap.ProjectCommon
import com.melvivik.writer.lib.projects.tool.callback.project.PWProjectDetailsCallback
import com.melvivik.writer.lib.projects.tool.callback.project.ProjectDetailCallbacks

import java.io.UnsupportedEncodingException

class ApiProjectDetailController private constructor()
{
    companion object
    {
        private val logTag = ApiProjectDetailController::class.java.simpleName

        private var instance: ApiProjectDetailController? = null

        @Synchronized
        fun getInstance(): ApiProjectDetailController
        {
            if (instance == null)
            {
                instance = ApiProjectDetailController()
            }

            return instance ?: getInstance()
        }
    }

    /**
     * Takes Any? so that a null callback reaches postError. A non-null callback that is not a
     * PWProjectDetailsCallback gets nothing: the if-expression yields Unit, which is non-null, so
     * the elvis branch is skipped.
     */
    private fun reportError(callback: Any?, errorCode: Int, errorDomain: Int,
                            errorDetail: Int)
    {
        // The event is built even when the callback is null and only postError uses the raw codes.
        val errorEvent = ProjectCommon.createErrorEvent(errorCode, errorDomain, errorDetail)

        callback?.let {
            if (it is PWProjectDetailsCallback)
            {
                it.onProjectDetailsError(errorEvent)
            }
        } ?:ProjectCommon.postError(errorCode, errorDomain, errorDetail)
    }

    fun requestProjectDetails(projectId: String, callback: PWProjectDetailsCallback? = null)
    {
        try {
            if (ApiProjectControllerBase.getInstance().isAuthorized)
            {
                // A new code is computed for every request and sent alongside the project id.
                val authCode = ProjectCommon.encodeCurrentTimestamp()

                // If the base service failed to build, apiProject!! throws here, and the generic
                // catch reports -999.
                val call = ApiProjectControllerBase.getInstance().apiProject!!.requestProjectDetails(projectId, authCode)
                call.enqueue(ProjectDetailCallbacks.ProjectDetailsCallback(callback))

                PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.PROJECT, "Project Details Request")
            }
            else
            {
                // Both failure paths share -18 and -2 and differ only in the last value: 401 when
                // not authorized, -999 when an exception escapes.
                reportError(callback, -18, -2, 401)

                PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.PROJECT,
                        "Unauthorized")
            }
        }
        catch (e: UnsupportedEncodingException)
        {
            // Writes to the Android log as well as to PWLoggerManager.
            Log.d(logTag,
                    "[ApiProjectDetailController:requestProjectDetails:UnsupportedEncodingException]Exception Occurred:" +
                    e.message)
            
            reportError(callback, -18, -2, -999)

            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.PROJECT,
                    "Generic Error Occurred")
        }
        catch (e: Exception)
        {
            Log.d(logTag,
                    "[ApiProjectDetailController:requestProjectDetails:Exception]Exception Occurred:" +
                    e.message)
            
            // Same error triple as the encoding case, so a callback cannot tell the two exception
            // kinds apart.
            reportError(callback, -18, -2, -999)

            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.PROJECT,
                    "Generic Error Occurred")
        }
    }

}
