/*
 * Takes a single citation from a Retrofit response and hands it to a PWSingleCitationCallback.
 * When no listener was given, it posts the citation on BusManager as a SingleCitationResponse
 * instead. onResponse reads the body with BlCommon.readInputStream and parses it with
 * ProjectCommon.parseCitationBase. onFailure, a non-2xx status, and any exception while reading,
 * parsing or delivering all go through reportError.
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
 * Singleton object for handling Callback presenter events for single Citation related requests
 *
 */
object SingleCitationCallback {

    class CitationCallBack(private var callback: PWSingleCitationCallback?) : Callback<ResponseBody> {

        /**
         * Category -3 is used only in this no-response case, while errors tied to a response use
         * -1. Because there is no response, errorCode is the fixed value -999.
         */
        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {

            // reportError notifies the listener or, without one, posts on the bus.
            reportError(-31,
                    -3,
                    -999)
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

            if (response.isSuccessful) {
                // A null body makes the !! throw. The catch below turns that into an error
                // carrying the 2xx code, for example 200.
                try {
                    val output = BlCommon.readInputStream(response.body()!!.byteStream())

                    val citationItem = ProjectCommon.parseCitationBase(output)

                    if (callback != null) {
                        if (callback != null)
                            callback!!.onRequestSingleCitationSuccess(citationItem)
                    } else BusManager.post(PWCitationResponse.SingleCitationResponse(citationItem))

                    PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.PROJECT, "Get a citation Success")

                } catch (e: Exception) {
                    // A parse failure on a 2xx response is reported with category -1, to the
                    // listener or, without one, on the bus.
                    reportError(-31,
                            -1,
                            response.code())
                }

            } else {
                // A non-2xx status is passed through unchanged, so a 404 yields errorCode 404.
                reportError(-31,
                        -1,
                        response.code())
            }
        }

        /**
         * With a listener, the event is built, delivered and then logged. Without one, the three
         * raw values go to ProjectCommon.postError.
         */
        private fun reportError(errorEventType: Int, errorEventCategory: Int, errorCode: Int) {
            if (callback != null) {
                val errorEvent = ProjectCommon.createErrorEvent(
                        errorEventType,
                        errorEventCategory,
                        errorCode)
                if (callback != null) {
                    callback!!.onRequestSingleCitationError(errorEvent)
                }
                ProjectCommon.logErrorEvent(errorEvent)
            } else ProjectCommon.postError(
                    errorEventType,
                    errorEventCategory,
                    errorCode)

        }
    }

}
