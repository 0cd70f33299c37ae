/*
 * Delivers a project's citation list from a Retrofit response to a PWCitationListCallback. When no
 * listener was given, it posts the list on BusManager as a CitationsResponse instead. onResponse
 * reads the body as a string, parses it with ProjectCommon.parseCitations and reports success.
 * onFailure and every failed step go through reportError. With a listener, reportError builds,
 * delivers and logs an error event; without one, it passes the raw values to
 * ProjectCommon.postError.
 */
package com.melvivik.writer.lib.projects.tool.callback.citation

import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager
import com.melvivik.writer.lib.core.util.bl.BlCommon
import com.melvivik.writer.lib.projects.citationmap.ProjectCommon
import com.melvivik.writer.lib.projects.model.citation.response.PWCitationResponse

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Singleton object for handling Callback presenter events for Citation List related requests
 *
 */
object CitationListCallbacks {

    class CitationCallBack(private var callback: PWCitationListCallback?) : Callback<ResponseBody> {

        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            reportError(-30,
                    -1,
                    -999)
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // The try covers reading, parsing and the listener call. A missing body, a parse
            // failure or an exception thrown by onCitationListSuccess all end in reportError with
            // the HTTP status. For example, a 200 with an unparsable body gives errorCode 200.
            try {
                // A non-2xx status is thrown as IllegalStateException so it reaches the same
                // catch, where a 500 becomes errorCode 500.
                if (response.isSuccessful) {
                    val output = BlCommon.readInputStream(response.body()!!.byteStream())

                    val citations = ProjectCommon.parseCitations(output)

                    if (callback != null) {
                        if (callback != null)
                            callback!!.onCitationListSuccess(citations)
                    } else
                        BusManager.post(PWCitationResponse.CitationsResponse(citations))

                    PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.PROJECT, "Loading Citation List Success")

                } else throw IllegalStateException()
            } catch (e: Exception) {
                reportError(-30,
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
                    callback!!.onCitationListError(errorEvent)
                }
                // Clearing the listener sends any later outcome of this instance to
                // ProjectCommon.postError or the bus.
                callback = null
                ProjectCommon.logErrorEvent(errorEvent)
            } else ProjectCommon.postError(
                    errorEventType,
                    errorEventCategory,
                    errorCode)

        }
    }

}
