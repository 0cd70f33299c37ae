/*
 * Handles Retrofit results for fetching a notebook and for notebook authentication.
 * RequestNotebookCallback parses the body as JSON into a PWNotebook, and
 * AuthenticateNotebookCallback takes the Set-Cookie header as the token. Each success goes to the
 * wrapped listener, or is posted on BusManager as a PWNotesResponse event when the listener is
 * null, and is then logged. Failures go to each class's own reportError. Unlike the shared helpers
 * for notes and assets, it clears the listener after calling it, so any later report on the same
 * instance goes to ProjectCommon.postError.
 */
package com.melvivik.writer.lib.projects.tool.callback.notes

import com.google.gson.GsonBuilder
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager
import com.melvivik.writer.lib.core.util.bl.BlCommon
import com.melvivik.writer.lib.projects.citationmap.ProjectCommon
import com.melvivik.writer.lib.projects.model.notes.PWNotebook
import com.melvivik.writer.lib.projects.model.notes.PWNotesResponse

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

internal object NoteBookCallbacks {

    internal class RequestNotebookCallback(callback: PWRequestNotebookCallback?) : Callback<ResponseBody> {

        private var requestCallback: PWRequestNotebookCallback? = callback

        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            reportError(-19, -2, -999)
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

            if (response.isSuccessful) {
                try {
                    // The !! throws when the body is null, and the catch below then routes that to
                    // the -34 error report.
                    val jsonString = BlCommon.readInputStream(response.body()!!.byteStream())

                    val gson = GsonBuilder().setLenient().serializeNulls().create()
                    // Lenient parsing tolerates loosely formed JSON. Gson returns null for an
                    // empty body, which takes the error branch.
                    val pwNotebook = gson.fromJson(jsonString, PWNotebook::class.java)
                    if (pwNotebook != null) {

                        if (requestCallback != null) {
                            requestCallback?.onRequestNotebookSuccess(pwNotebook)
                        } else {
                            BusManager.post(PWNotesResponse.NotebookResponse(pwNotebook))
                        }

                        PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.NOTES, "Notebook Success")

                        return
                    } else {
                        reportError(-34, -1, response.code())
                        return
                    }

                } catch (e: Exception) {
                    // do nothing
                }
            }

            reportError(-34, -1, response.code())
        }

        /**
         * Reports to the listener once, then nulls it. A second call on this instance would pass
         * the same codes to ProjectCommon.postError instead.
         */
        private fun reportError(errorType: Int, errorCategory: Int, httpResponseCode: Int) {
            if (requestCallback != null) {
                val pwErrorEvent = ProjectCommon.createErrorEvent(errorType, errorCategory, httpResponseCode)
                requestCallback?.onRequestNotebookError(pwErrorEvent)
                requestCallback = null

                ProjectCommon.logErrorEvent(pwErrorEvent)

            } else {
                ProjectCommon.postError(errorType, errorCategory, httpResponseCode)
            }
        }
    }

    internal class AuthenticateNotebookCallback(callback: PWAuthenticateNotebookCallback?) : Callback<ResponseBody> {

        private var authenticateCallback: PWAuthenticateNotebookCallback? = callback

        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            reportError(-33, -2, -999)
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {

            if (response.isSuccessful) {
                try {

                    // Only the presence of the header counts as success, so a 2xx reply without
                    // Set-Cookie is reported as (-33, -1, code).
                    if (response.headers() != null && response.headers().get("Set-Cookie") != null) {

                        // OkHttp's Headers.get returns the last value when the header repeats, so
                        // only one cookie string is passed on.
                        val authToken = response.headers().get("Set-Cookie")

                        if (authenticateCallback != null) {
                            authenticateCallback?.onAuthenticateNotebookSuccess(PWNotesResponse.AuthenticateNotebookResponse(authToken))
                        } else {
                            BusManager.post(PWNotesResponse.AuthenticateNotebookResponse(authToken))
                        }

                        PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.NOTES, "Notebook Authentication Success")

                        return

                    } else {
                        reportError(-33, -1, response.code())
                        return
                    }

                } catch (e: Exception) {
                    // do nothing
                }
            }

            // Reached for non-2xx replies and for any exception in the try, including one thrown
            // by the listener's success method.
            reportError(-33, -1, response.code())
        }

        private fun reportError(errorType: Int, errorCategory: Int, httpResponseCode: Int) {
            if (authenticateCallback != null) {
                val pwErrorEvent = ProjectCommon.createErrorEvent(errorType, errorCategory, httpResponseCode)
                authenticateCallback?.onAuthenticateNotebookError(pwErrorEvent)
                authenticateCallback = null

                ProjectCommon.logErrorEvent(pwErrorEvent)

            } else {
                ProjectCommon.postError(errorType, errorCategory, httpResponseCode)
            }
        }
    }
}
