/*
 * Three Retrofit callbacks turn replies to the user email lookup, add and update calls into a
 * boolean success or an error event. Each one sends success to its own listener if one was given,
 * or else posts a matching PWUserEmailResponse on BusManager. Every failure goes through the
 * shared handleError, which picks the listener method by the listener's runtime type. The lookup
 * and add callbacks read whichever body is present, parse it with a lenient Gson into
 * UserEmailResponse, and compare status, message and error strings exactly; the update callback
 * checks only the status code. No code here ever clears a listener.
 */
package com.melvivik.writer.lib.projects.tool.callback.project

import com.google.gson.GsonBuilder
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager
import com.melvivik.writer.lib.core.util.bl.BlCommon
import com.melvivik.writer.lib.projects.citationmap.ProjectCommon
import com.melvivik.writer.lib.projects.model.project.UserEmailResponse
import com.melvivik.writer.lib.projects.model.project.response.PWUserEmailResponse

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object ProjectUserEmailCallbacks {

    // Passes the error to the matching callback type; without a callback the error is posted
    fun handleError(
        callback: Any?,
        errorType: Int,
        errorCategory: Int,
        errorCode: Int
    ) {
        if (callback != null) {
            val errorEvent = ProjectCommon.createErrorEvent(
                errorType,
                errorCategory,
                errorCode
            )

            // handleError takes Any? so that one function serves all three listener types; a
            // non-null object that matches none of them gets no call, but its event is still
            // logged.
            when (callback) {
                is PWUserEmailRequestCallback -> {
                    callback.onRequestUserEmailError(errorEvent)
                }
                is PWUserEmailAddCallback -> {
                    callback.onAddUserEmailError(errorEvent)
                }
                is PWUserEmailUpdateCallback -> {
                    callback.onUpdateUserEmailError(errorEvent)
                }
            }

            ProjectCommon.logErrorEvent(errorEvent)
        } else {
            ProjectCommon.postError(errorType, errorCategory, errorCode)
        }
    }

    /**
     * Success needs a 2xx reply with status "ok" and message "Email found."; a 404 with error "No
     * email found." becomes type -41 with code -984, and every other outcome uses type -40.
     */
    class RequestUserEmailCallback(
        private var callback: PWUserEmailRequestCallback?
    ) : Callback<ResponseBody> {

        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            handleError(
                callback,
                -40,
                -2,
                -999
            )
        }

        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            // Lenient parsing accepts loosely formed JSON; a new Gson is built for every response.
            val gson = GsonBuilder().setLenient()
                .serializeNulls()
                .create()

            try {
                // Falling back to the error body lets one parse serve non-2xx replies too; if
                // neither body exists, the !! throws and the catch reports the status code.
                val inputStream = (response.body() ?: response.errorBody())!!
                    .byteStream()
                val responseString = BlCommon.readInputStream(inputStream)
                val userEmailResponse = gson.fromJson(
                    responseString,
                    UserEmailResponse::class.java
                )

                // A 2xx reply whose body doesn't match exactly, including a null parse from an
                // empty body, is reported with code -984 rather than the status.
                if (response.isSuccessful) {
                    if (userEmailResponse != null &&
                        userEmailResponse.status == "ok" &&
                        userEmailResponse.message == "Email found."
                    ) {
                        if (callback != null) {
                            callback?.onRequestUserEmailSuccess(true)
                        } else {
                            BusManager.post(
                                PWUserEmailResponse.RequestUserEmailResponse(true)
                            )
                        }

                        PWLoggerManager.log(
                            PWLogger.Level.INFO,
                            PWLogger.Module.PROJECT,
                            "User Email Success"
                        )

                        return
                    }

                    handleError(
                        callback,
                        -40,
                        -1,
                        -984
                    )

                    return
                } else {
                    // Example: a 404 with error "No email found." gives handleError(listener, -41,
                    // -1, -984), while a 404 with any other error falls through to the generic
                    // branch with code 404.
                    if (response.code() == 404 &&
                        userEmailResponse!!.error == "No email found."
                    ) {
                        handleError(
                            callback,
                            -41,
                            -1,
                            -984
                        )

                        return
                    }
                }

                handleError(
                    callback,
                    -40,
                    -1,
                    response.code()
                )
            } catch (e: Exception) {
                // Parse errors, and exceptions thrown by the listener's success handler, end here
                // with the HTTP status, e.g. 200.
                handleError(
                    callback,
                    -40,
                    -1,
                    response.code()
                )
            }
        }
    }

    /**
     * Success needs status "ok" and message "Email address saved."; a 400 with error "Email
     * already exists." maps to the same -983 code as a 2xx reply with an unexpected body.
     */
    class AddUserEmailCallback(
        private var callback: PWUserEmailAddCallback?
    ) : Callback<ResponseBody> {

        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            handleError(
                callback,
                -41,
                -2,
                -999
            )
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            val gson = GsonBuilder()
                .setLenient()
                .serializeNulls()
                .create()

            try {
                val inputStream = (response.body() ?: response.errorBody())!!
                    .byteStream()
                val responseString = BlCommon.readInputStream(inputStream)

                if (response.isSuccessful) {
                    // The return inside run exits onResponse entirely; a null parse, such as from
                    // an empty body, is reported with the status code, not the -983 used for a
                    // mismatched body.
                    val userEmailResponse = gson.fromJson(
                        responseString,
                        UserEmailResponse::class.java
                    )
                        ?: run {
                            handleError(
                                callback,
                                -41,
                                -1,
                                response.code()
                            )

                            return
                        }

                    if (userEmailResponse.status == "ok" &&
                        userEmailResponse.message == "Email address saved."
                    ) {
                        if (callback != null) {
                            callback?.onAddUserEmailSuccess(true)
                        } else {
                            BusManager.post(
                                PWUserEmailResponse.AddUserEmailResponse(true)
                            )
                        }

                        PWLoggerManager.log(
                            PWLogger.Level.INFO,
                            PWLogger.Module.PROJECT,
                            "Add User Email Success"
                        )

                        return
                    }

                    handleError(
                        callback,
                        -41,
                        -1,
                        -983
                    )

                    return
                } else {
                    val userEmailResponse = gson.fromJson(
                        responseString,
                        UserEmailResponse::class.java
                    )

                    // Any other non-2xx status, or a 400 with a different error, falls through to
                    // the generic error carrying the status, e.g. a 409 gives code 409.
                    if (response.code() == 400 &&
                        userEmailResponse.error == "Email already exists."
                    ) {
                        handleError(
                            callback,
                            -41,
                            -1,
                            -983
                        )

                        return
                    }
                }

                handleError(
                    callback,
                    -41,
                    -1,
                    response.code()
                )
            } catch (e: Exception) {
                handleError(
                    callback,
                    -41,
                    -1,
                    response.code()
                )
            }
        }
    }

    /**
     * Update success depends only on the status being exactly 200: a 201 or 204 counts as
     * successful in Retrofit but still goes to handleError with that code, and the body is never
     * read.
     */
    class UpdateUserEmailCallback(
        private var callback: PWUserEmailUpdateCallback?
    ) : Callback<ResponseBody> {

        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            handleError(
                callback,
                -42,
                -2,
                -999
            )
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (response.isSuccessful && response.code() == 200) {
                if (callback != null) {
                    callback?.onUpdateUserEmailSuccess(true)
                } else {
                    BusManager.post(
                        PWUserEmailResponse.UpdateUserEmailResponse(true)
                    )
                }

                PWLoggerManager.log(
                    PWLogger.Level.INFO,
                    PWLogger.Module.PROJECT,
                    "Update User Email Success"
                )

                return
            }

            handleError(
                callback,
                -42,
                -1,
                response.code()
            )
        }
    }

}
