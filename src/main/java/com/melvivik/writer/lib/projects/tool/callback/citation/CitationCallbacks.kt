/*
 * Turns the outcome of a Retrofit request that adds a citation to a project into either a listener
 * call or a BusManager post. AddCitationToProjectCallback is given to Retrofit together with an
 * optional PWAddCitationToProjectCallback. Retrofit then calls either onResponse or onFailure.
 * Both of those route errors through reportError, which uses the listener when one is set and
 * ProjectCommon.postError when it is not.
 */
package com.melvivik.writer.lib.projects.tool.callback.citation

import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager
import com.melvivik.writer.lib.projects.citationmap.ProjectCommon
import com.melvivik.writer.lib.projects.model.citation.response.PWCitationResponse

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Singleton object for handling Callback presenter events for Citation related requests
 *
 */
object CitationCallbacks {

    /**
     * The listener is nullable and mutable. Null means results go to BusManager, and reportError
     * sets it to null after delivering an error.
     */
    class AddCitationToProjectCallback(private var callback: PWAddCitationToProjectCallback?) : Callback<ResponseBody> {

        /**
         * No HTTP response exists here, so errorCode is the fixed value -999 rather than a status.
         */
        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.PROJECT, "Add citation to project Fail")
            reportError(-29,
                    -1,
                    -999)
        }

        /**
         * Only a 201 counts as success. Any other 2xx, such as 200 or 204, goes to the else branch
         * and is reported as an error with that status, for example errorCode 200.
         */
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            //201
            if (response.isSuccessful && response.code() == 201) {

                // The listener and the bus both receive an AddToProjectResponse built from the
                // status code, which is always 201 on this branch.
                if (callback != null) {
                    if (callback != null) {
                        callback!!.onAddCitationToProjectSuccess(PWCitationResponse.AddToProjectResponse(response.code()))
                    }
                } else {
                    BusManager.post(PWCitationResponse.AddToProjectResponse(response.code()))
                }

                PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.PROJECT, "Add citation to project Success")

            } else {
                PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.PROJECT, "Add citation to project Fail")

                reportError(-29,
                        -1,
                        response.code())
            }
        }

        private fun reportError(errorEventType: Int, errorEventCategory: Int, errorCode: Int) {
            if (callback != null) {
                val errorEvent = ProjectCommon.createErrorEvent(
                        errorEventType,
                        errorEventCategory,
                        errorCode)
                if (callback != null) {
                    callback!!.onAddCitationToProjectError(errorEvent)
                }
                // Once the listener is cleared, any later result this instance handles goes to
                // BusManager or ProjectCommon.postError instead.
                callback = null
                ProjectCommon.logErrorEvent(errorEvent)
            } else ProjectCommon.postError(
                    errorEventType,
                    errorEventCategory,
                    errorCode)

        }
    }
}
