/*
 * Turns Retrofit responses for four authentication requests into results for app listeners. Each
 * nested class reads the raw body as text and parses it with a lenient Gson. It hands the parsed
 * object to its listener once, then clears the listener field, so any later result from that
 * instance goes to BusManager instead. Failures, unparsable bodies and bad statuses all go through
 * handleError. That method picks the listener method by the listener's type, or posts the error on
 * the bus when no listener remains. Error events come from AuthCommon.getDefaultError, whose first
 * argument stays fixed for each class.
 */
package com.melvivik.writer.lib.authentication.tool.callback

import com.google.gson.GsonBuilder
import com.melvivik.writer.lib.authentication.model.PWApplicationStatusResponse
import com.melvivik.writer.lib.authentication.model.PWApplicationUpdateStatusResponse
import com.melvivik.writer.lib.authentication.model.PWSubscriptionStatusResponse
import com.melvivik.writer.lib.authentication.model.PWUserProfile
import com.melvivik.writer.lib.authentication.util.bl.AuthCommon
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager
import com.melvivik.writer.lib.core.util.bl.BlCommon
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Keeps no state of its own. Each listener lives in its nested callback instance, and a success
 * clears it, so only the first success seen by an instance reaches the listener.
 */
object Authentication {

    // Routes the error to the matching callback, or posts it on the bus when there is none
    private fun handleError(
        callback: Any?, errorEvent: PWErrorEvent
    ) {
        // A non-null callback that matches none of the four interfaces gets nothing, and nothing
        // is posted either, because the bus is used only when the callback is null.
        if (callback != null) {
            if (callback is PWApplicationStatusCallback) {
                callback.onApplicationStatusError(errorEvent)
            } else if (callback is PWApplicationUpdateStatusCallback) {
                callback.onApplicationUpdateStatusError(errorEvent)
            } else if (callback is PWSubscriptionValidatedCallback) {
                callback.onSubscriptionValidatedError(errorEvent)
            } else if (callback is PWRequestUserProfileCallback) {
                callback.onRequestUserProfileError(errorEvent)
            }
        } else {
            BusManager.post(errorEvent)
        }

        // Logging runs after routing, whatever the destination was. Only events whose errorCode is
        // -999 write the generic error line.
        if (errorEvent.errorCode == -999) {
            PWLoggerManager.log(
                PWLogger.Level.ERROR,
                PWLogger.Module.AUTHENTICATION,
                "Generic Error Occurred"
            )
        }
    }

    /**
     * Handles the user-profile request. Every error it builds starts with -51, with -1 as the
     * second argument for response problems and -2 for transport failures.
     */
    class RequestUserProfileCallback(private var userProfileCallback: PWRequestUserProfileCallback?) :
        Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (response.isSuccessful) {
                val inputStream = response.body()!!.byteStream()
                val responseString = BlCommon.readInputStream(inputStream)
                // Lenient Gson tolerates loosely formed JSON. fromJson returns null for empty
                // input, which falls through to the error branch below.
                val profile =
                    GsonBuilder().setLenient().serializeNulls().create()
                        .fromJson(responseString, PWUserProfile::class.java)
                if (profile != null) {
                    if (userProfileCallback != null) {
                        userProfileCallback?.onRequestUserProfileSuccess(profile)
                        // Clearing the listener after the first success means a repeat delivery
                        // from this instance goes to the bus, so the same listener is not called
                        // twice.
                        userProfileCallback = null
                    } else {
                        BusManager.post(profile)
                    }
                    // The info line is logged for both listener delivery and bus delivery.
                    PWLoggerManager.log(
                        PWLogger.Level.INFO,
                        PWLogger.Module.USER_PROFILE,
                        "User profile valid Success"
                    )
                } else {
                    // The body parsed to null, so the error carries -999 in place of an HTTP code.
                    handleError(
                        userProfileCallback,
                        AuthCommon.getDefaultError(
                            -51,
                            -1,
                            -999
                        )
                    )
                }
            } else {
                // For a non-2xx status the real HTTP code is passed, unlike the null-parse case;
                // for example, a 500 response passes 500.
                handleError(
                    userProfileCallback,
                    AuthCommon.getDefaultError(-51, -1, response.code())
                )
            }
        }

        /**
         * Transport failure, such as no connection or a cancelled call. The throwable is dropped,
         * and only -2 with -999 marks the error.
         */
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            handleError(
                userProfileCallback,
                AuthCommon.getDefaultError(
                    -51,
                    -2,
                    -999
                )
            )
        }
    }

    /**
     * Handles the subscription check, and its errors start with -12. A 401 is not treated as an
     * error: its error body is parsed the same way and, if it yields a status, is delivered as a
     * success.
     */
    class ValidateSubscriptionCallback(private var subscriptionValidatedCallback: PWSubscriptionValidatedCallback?) :
        Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (response.isSuccessful) {
                val inputStream = response.body()!!.byteStream()
                val responseString = BlCommon.readInputStream(inputStream)
                val subscriptionStatusResponse =
                    GsonBuilder().setLenient().serializeNulls().create()
                        .fromJson(responseString, PWSubscriptionStatusResponse::class.java)
                if (subscriptionStatusResponse != null) {
                    if (subscriptionValidatedCallback != null) {
                        subscriptionValidatedCallback?.onSubscriptionValidatedSuccess(
                            subscriptionStatusResponse
                        )
                        subscriptionValidatedCallback = null
                    } else {
                        // With no listener the status object itself is posted, so bus subscribers
                        // receive a PWSubscriptionStatusResponse.
                        BusManager.post(subscriptionStatusResponse)
                    }
                    PWLoggerManager.log(
                        PWLogger.Level.INFO,
                        PWLogger.Module.AUTHENTICATION,
                        "Subscription Valid Success"
                    )

                } else {
                    handleError(
                        subscriptionValidatedCallback,
                        AuthCommon.getDefaultError(
                            -12,
                            -1,
                            -999
                        )
                    )
                }
            } else if (response.code() == 401) {
                // A 401 still carries a subscription status in the error body
                val inputStream = response.errorBody()!!.byteStream()
                val responseString = BlCommon.readInputStream(inputStream)
                val subscriptionStatusResponse =
                    GsonBuilder().setLenient().serializeNulls().create()
                        .fromJson(responseString, PWSubscriptionStatusResponse::class.java)
                if (subscriptionStatusResponse != null) {
                    if (subscriptionValidatedCallback != null) {
                        subscriptionValidatedCallback?.onSubscriptionValidatedSuccess(
                            subscriptionStatusResponse
                        )
                        subscriptionValidatedCallback = null
                    } else {
                        BusManager.post(subscriptionStatusResponse)
                    }
                    PWLoggerManager.log(
                        PWLogger.Level.INFO,
                        PWLogger.Module.AUTHENTICATION,
                        "Subscription Valid Success"
                    )
                } else {
                    handleError(
                        subscriptionValidatedCallback,
                        AuthCommon.getDefaultError(
                            -12,
                            -1,
                            -999
                        )
                    )
                }
            } else {
                // Any other non-2xx status, for example 403 or 500, is reported with -999, so the
                // HTTP code is not passed on here.
                handleError(
                    subscriptionValidatedCallback,
                    AuthCommon.getDefaultError(
                        -12,
                        -1,
                        -999
                    )
                )
            }
        }

        /**
         * Transport failures use -2 as the second argument, the same split as in the profile
         * callback.
         */
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            handleError(
                subscriptionValidatedCallback,
                AuthCommon.getDefaultError(
                    -12,
                    -2,
                    -999
                )
            )
        }
    }

    /**
     * Handles the application-status request. Parsing is left to
     * AuthCommon.processApplicationStatusResponse, and the type of its result decides between a
     * success, a ready-made error event, or a generic error.
     */
    class ApplicationStatusCallback(private var applicationUpdatedCallback: PWApplicationStatusCallback?) :
        Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (response.isSuccessful) {
                val inputStream = response.body()!!.byteStream()
                val responseString = BlCommon.readInputStream(inputStream)
                val gson = GsonBuilder().setLenient().serializeNulls().create()
                // A null body string is replaced by an empty string before parsing, so the
                // processor always receives text.
                val `object` = AuthCommon.processApplicationStatusResponse(
                    gson,
                    responseString ?: ""
                )
                if (`object` is PWApplicationStatusResponse) {
                    if (applicationUpdatedCallback != null) {
                        applicationUpdatedCallback?.onApplicationStatusSuccess(`object`)
                        applicationUpdatedCallback = null
                    } else {
                        BusManager.post(`object`)
                    }
                    PWLoggerManager.log(
                        PWLogger.Level.INFO, PWLogger.Module.AUTHENTICATION,
                        "Application Updated Success"
                    )
                } else if (`object` is PWErrorEvent) {
                    // An error event produced by the processor is passed on unchanged rather than
                    // rebuilt.
                    handleError(applicationUpdatedCallback, `object`)
                } else {
                    handleError(
                        applicationUpdatedCallback,
                        AuthCommon.getDefaultError(-11, -1, -999)
                    )
                }
            } else if (response.code() == 401) {
                // Unlike the subscription callback, a 401 here is an error, marked with -2 and 401
                // in place of -999.
                handleError(
                    applicationUpdatedCallback,
                    AuthCommon.getDefaultError(
                        -11,
                        -2, 401
                    )
                )
            } else {
                // Other non-2xx statuses give the same generic -11, -1, -999 error as an
                // unrecognised parse result.
                handleError(
                    applicationUpdatedCallback,
                    AuthCommon.getDefaultError(-11, -1, -999)
                )
            }
        }

        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            handleError(
                applicationUpdatedCallback,
                AuthCommon.getDefaultError(
                    -11,
                    -2,
                    -999
                )
            )
        }
    }

    /**
     * Mirrors ApplicationStatusCallback for the update request, using
     * AuthCommon.processApplicationUpdateResponse and the update listener. It shares the -11
     * prefix, so errors from the two requests carry the same first code.
     */
    class ApplicationUpdatedCallback(private var applicationUpdatedCallback: PWApplicationUpdateStatusCallback?) :
        Callback<ResponseBody> {
        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            if (response.isSuccessful) {
                val inputStream = response.body()!!.byteStream()
                val responseString = BlCommon.readInputStream(inputStream)
                val gson = GsonBuilder().setLenient().serializeNulls().create()
                val `object` = AuthCommon.processApplicationUpdateResponse(
                    gson,
                    responseString ?: ""
                )
                if (`object` is PWApplicationUpdateStatusResponse) {
                    if (applicationUpdatedCallback != null) {
                        applicationUpdatedCallback?.onApplicationUpdateStatusSuccess(`object`)
                        // Cleared as in the other callbacks. Error paths leave the listener set,
                        // so a later success from this instance still reaches it.
                        applicationUpdatedCallback = null
                    } else {
                        BusManager.post(`object`)
                    }
                    PWLoggerManager.log(
                        PWLogger.Level.INFO, PWLogger.Module.AUTHENTICATION,
                        "Application Updated Success"
                    )
                } else if (`object` is PWErrorEvent) {
                    handleError(applicationUpdatedCallback, `object`)
                } else {
                    handleError(
                        applicationUpdatedCallback,
                        AuthCommon.getDefaultError(-11, -1, -999)
                    )
                }
            } else if (response.code() == 401) {
                handleError(
                    applicationUpdatedCallback,
                    AuthCommon.getDefaultError(
                        -11,
                        -2, 401
                    )
                )
            } else {
                handleError(
                    applicationUpdatedCallback,
                    AuthCommon.getDefaultError(-11, -1, -999)
                )
            }
        }

        /**
         * Builds the same -11, -2, -999 error as a transport failure in ApplicationStatusCallback.
         */
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            handleError(
                applicationUpdatedCallback,
                AuthCommon.getDefaultError(
                    -11,
                    -2,
                    -999
                )
            )
        }
    }
}
