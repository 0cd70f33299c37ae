/*
 * Keeps one lazily created controller that builds a Retrofit client for the authentication
 * endpoint and sends the forced-update, subscription and user-profile requests through it. The
 * init block creates the client, whose interceptor listener asks authorizationCallback for a token
 * when isAuthorized() holds. PWAuthenticationService.init assigns that callback after getInstance.
 * Each request is enqueued with a matching Authentication callback wrapper that reports the
 * asynchronous result. Subscription and profile requests require authorization, while the update
 * check requires only a non-null version. Refused or failed requests go through
 * publishDefaultError, which reports to the caller's callback or to BusManager.
 */
package com.melvivik.writer.lib.authentication.net

import android.util.Log
import com.melvivik.writer.lib.authentication.tool.callback.Authentication
import com.melvivik.writer.lib.authentication.tool.callback.PWApplicationStatusCallback
import com.melvivik.writer.lib.authentication.tool.callback.PWApplicationUpdateStatusCallback
import com.melvivik.writer.lib.authentication.tool.callback.PWRequestUserProfileCallback
import com.melvivik.writer.lib.authentication.tool.callback.PWSubscriptionValidatedCallback
import com.melvivik.writer.lib.authentication.util.bl.AuthCommon
import com.melvivik.writer.lib.core.net.ApiControllerBase
import com.melvivik.writer.lib.core.net.ApiEndpoints
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.core.net.PWRequestInterceptor
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager

/**
 * User Controller.
 */
class ApiUserController private constructor() : ApiControllerBase() {

    /**
     * Stays null until client creation succeeds, then is reused for every request.
     */
    private var mApiAuthentication: ApiAuthentication? = null

    companion object {

        private var instance: ApiUserController? = null

        /**
         * Synchronized so that concurrent first calls share one instance; the init block runs
         * inside this lock.
         */
        @Synchronized
        fun getInstance(): ApiUserController {
            if (instance == null) {
                instance = ApiUserController()
            }
            return instance ?: getInstance()
        }
    }

    init {
        try {
            initializeAuthenticationApi()
            PWLoggerManager.log(
                PWLogger.Level.DEBUG,
                PWLogger.Module.AUTHENTICATION,
                "Authentication Initialized"
            )
        } catch (exception: Exception) {
            PWLoggerManager.log(
                PWLogger.Level.ERROR,
                PWLogger.Module.AUTHENTICATION,
                "Generic Error Occurred"
            )
        }
    }

    private fun initializeAuthenticationApi() {
        if (mApiAuthentication == null) {
            mApiAuthentication = getRetrofitInstance(object :
                PWRequestInterceptor.RequestInterceptorListener {
                // The interceptor queries this on each request; the !! on authorizationCallback is
                // reached only after isAuthorized() is true.
                override fun getAuthorizationToken(): String? {
                    return if (isAuthorized()) {
                        authorizationCallback!!.getToken()
                    } else {
                        ""
                    }
                }

                override fun getContentType(): String? {
                    return null
                }

            }).create(ApiAuthentication::class.java)
        }
    }

    /**
     * Check's if the version of application is up-to-date.
     * @param applicationVersion version code of application.
     * @param applicationUpdatedCallback returns user's response.
     */
    fun isApplicationUpdated(
        applicationVersion: String?,
        applicationUpdatedCallback: PWApplicationUpdateStatusCallback? = null
    ) {
        try {
            // The version is the query value of the forced-update endpoint, so a null version is
            // refused without a request. Authorization is not checked on this path.
            if (applicationVersion != null) {
                // Builds the client if the init block left it null, and does nothing once
                // mApiAuthentication is set.
                initializeAuthenticationApi()
                mApiAuthentication!!.isApplicationUpdated(applicationVersion).enqueue(
                    Authentication.ApplicationUpdatedCallback(
                        applicationUpdatedCallback
                    )
                )
                PWLoggerManager.log(
                    PWLogger.Level.DEBUG,
                    PWLogger.Module.AUTHENTICATION,
                    "Application Updated Request"
                )
            } else {
                publishDefaultError(
                    applicationUpdatedCallback,
                    AuthCommon.getDefaultError(-11, -2, -999)
                )
            }
        } catch (e: Exception) {
            // Any exception from client creation or enqueue becomes the same default error as a
            // null version, delivered to the callback or the bus.
            Log.d(ApiUserController::class.java.simpleName, "Exception Occurred:" + e.message)
            publishDefaultError(
                applicationUpdatedCallback,
                AuthCommon.getDefaultError(-11, -2, -999)
            )
        }
    }

    /**
     * Check's if the user subscription is valid.
     * @param subscriptionValidatedCallback returns user's response.
     */
    fun isSubscriptionValid(
        subscriptionValidatedCallback: PWSubscriptionValidatedCallback? = null
    ) {
        // An unauthorized caller gets no request, and the error is reported synchronously with the
        // subscription error codes.
        if (isAuthorized()) {
            mApiAuthentication!!.isSubscriptionValid().enqueue(
                Authentication.ValidateSubscriptionCallback(
                    subscriptionValidatedCallback
                )
            )
            PWLoggerManager.log(
                PWLogger.Level.DEBUG,
                PWLogger.Module.AUTHENTICATION,
                "Subscription Valid Request"
            )
        } else {
            publishDefaultError(
                subscriptionValidatedCallback,
                AuthCommon.getDefaultError(-12, -2, 401)
            )
        }
    }

    /**
     * Request User Profile.
     * @param userProfileCallback returns user's response.
     */
    fun requestUserProfile(
        userProfileCallback: PWRequestUserProfileCallback? = null
    ) {
        // Uses the same authorization gate as isSubscriptionValid, with its own error codes. A
        // successful enqueue here is not logged.
        if (isAuthorized()) {
            mApiAuthentication!!.requestUserProfile()
                .enqueue(Authentication.RequestUserProfileCallback(userProfileCallback))
        } else {
            publishDefaultError(
                userProfileCallback,
                AuthCommon.getDefaultError(-51, -2, 401)
            )
        }
    }

    /**
     * Each of the four callback types gets the error directly; only a null callback leads to a
     * BusManager post.
     */
    private fun publishDefaultError(callback: Any?, errorEvent: PWErrorEvent) {
        // A non-null callback of none of the four types receives no error and no bus post; the
        // error log below is written in every case.
        if (callback != null) {
            when (callback) {
                is PWApplicationStatusCallback -> {
                    callback.onApplicationStatusError(errorEvent)
                }
                is PWSubscriptionValidatedCallback -> {
                    callback.onSubscriptionValidatedError(errorEvent)
                }
                is PWApplicationUpdateStatusCallback -> {
                    callback.onApplicationUpdateStatusError(errorEvent)
                }
                is PWRequestUserProfileCallback -> {
                    callback.onRequestUserProfileError(errorEvent)
                }
            }
        } else {
            BusManager.post(errorEvent)
        }

        PWLoggerManager.log(
            PWLogger.Level.ERROR,
            PWLogger.Module.AUTHENTICATION,
            "Generic Error Occurred"
        )
    }

    /**
     * Overrides the base hook with the authentication field of ApiEndpoints, which differs from
     * the update-checker field read by ApiUpdateCheckerController.
     */
    override fun getBaseUrl(): String {
        return ApiEndpoints.baseUrlAuthentication
    }
}
