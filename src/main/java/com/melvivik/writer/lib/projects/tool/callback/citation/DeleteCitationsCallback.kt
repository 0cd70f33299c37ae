/*
 * Reports the result of a Retrofit request that deletes citations to a PWDeleteCitationsCallBack.
 * When no listener was given, it posts a DeleteCitationsResponse on BusManager instead. A 2xx
 * response returns early after delivering success. Every other path computes one error code and
 * ends in a single reportError call. On that path, a non-2xx error body is parsed so that a
 * missing object can be told apart from other failures.
 */
package com.melvivik.writer.lib.projects.tool.callback.citation

import com.google.gson.GsonBuilder
import com.melvivik.writer.lib.core.model.PWBaseResponse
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
 * Singleton object for handling Callback presenter events for Delete Citation related requests
 *
 */
object DeleteCitationsCallback {

    class CitationDeleteCallBack(private var callBack: PWDeleteCitationsCallBack?) : Callback<ResponseBody> {

        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            reportError(-32,
                    -1,
                    -999)
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            // Holds 0 only until a branch assigns it. Every path that reaches reportError below
            // has already set it.
            var responseCode: Int = 0
            if (response.isSuccessful) {
                // An exception from the listener or the bus post is caught here. The status code
                // is kept, and the method falls through to reportError.
                try {

                    if (callBack != null)
                        callBack!!.onDeleteCitationsSuccess(PWCitationResponse.DeleteCitationsResponse(response.code()))
                    else
                        BusManager.post(PWCitationResponse.DeleteCitationsResponse(response.code()))

                    PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.PROJECT, "Deleting Citation List Success")
                    return

                } catch (e: Exception) {
                    responseCode = response.code()
                }
            } else {
                // The error body is read with a lenient Gson, and a null body or bad JSON leaves
                // basicResponse null. So only a 404 whose parsed error equals "Object Not Found"
                // maps to -990. Any other 404, for example one with an empty body, keeps 404.
                val gson = GsonBuilder().setLenient().serializeNulls().create()
                val basicResponse: PWBaseResponse? = try {
                    gson.fromJson(BlCommon.readInputStream(response.errorBody()!!.byteStream()), PWBaseResponse::class.java)
                } catch (e: Exception) {
                    null
                }
                // a missing citation is reported with its own error code
                responseCode = if ((response.code() == 404) && (basicResponse?.error == "Object Not Found")) {
                    -990
                } else response.code()
            }

            reportError(-32,
                    -1,
                    responseCode)
        }

        private fun reportError(errorEventType: Int, errorEventCategory: Int, errorCode: Int) {
            if (callBack != null) {
                val errorEvent = ProjectCommon.createErrorEvent(
                        errorEventType,
                        errorEventCategory,
                        errorCode)
                callBack!!.onDeleteCitationsError(errorEvent)
                // After an error the listener is dropped, so later outcomes of this instance go to
                // ProjectCommon.postError instead.
                callBack = null
                ProjectCommon.logErrorEvent(errorEvent)
            } else ProjectCommon.postError(
                    errorEventType,
                    errorEventCategory,
                    errorCode)

        }
    }
}
