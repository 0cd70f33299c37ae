/*
 * Keeps one lazily created controller that builds a Retrofit client for the update-checker
 * endpoint and sends the version check through it. The initializer creates the client. Its
 * interceptor listener takes the token from authorizationCallback, which
 * PWAuthenticationService.init sets after getInstance. The check is sent only while isAuthorized()
 * holds. Otherwise the error is delivered at once, to the given callback or, without one, on
 * BusManager.
 */
package com.melvivik.writer.lib.authentication.net

import com.melvivik.writer.lib.authentication.tool.callback.Authentication
import com.melvivik.writer.lib.authentication.tool.callback.PWApplicationStatusCallback
import com.melvivik.writer.lib.authentication.util.bl.AuthCommon
import com.melvivik.writer.lib.core.net.ApiControllerBase
import com.melvivik.writer.lib.core.net.ApiEndpoints
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.core.net.PWRequestInterceptor
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager

class ApiUpdateCheckerController private constructor() : ApiControllerBase() {

    private var mUpdateChecker: ApiUpdateChecker? = null

    companion object {

        private var instance: ApiUpdateCheckerController? = null

        /**
         * Synchronized so that concurrent first calls create only one controller; the init block
         * runs inside this lock.
         */
        @Synchronized
        fun getInstance(): ApiUpdateCheckerController {
            if (instance == null) {
                instance = ApiUpdateCheckerController()
            }
            return instance ?: getInstance()
        }
    }

    init {
        try {
            initializeUpdateCheckerApi()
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

    private fun initializeUpdateCheckerApi() {
        if (mUpdateChecker == null) {
            mUpdateChecker = getRetrofitInstance(object :
                PWRequestInterceptor.RequestInterceptorListener {
                // The interceptor asks for this on each request; the !! on authorizationCallback
                // is reached only after isAuthorized() returns true.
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

            }).create(ApiUpdateChecker::class.java)
        }
    }

    /**
     * Check's if the version of application is up-to-date.
     * @param applicationUpdatedCallback returns user's response.
     */
    fun isApplicationUpdated(
        applicationUpdatedCallback: PWApplicationStatusCallback? = null
    ) {
        // Without authorization no request is made and the error is reported before this method
        // returns.
        if (isAuthorized()) {
            mUpdateChecker!!.isApplicationUpdated()
                .enqueue(Authentication.ApplicationStatusCallback(applicationUpdatedCallback))
            PWLoggerManager.log(
                PWLogger.Level.DEBUG,
                PWLogger.Module.AUTHENTICATION,
                "Application Updated Request"
            )
        } else {
            publishDefaultError(applicationUpdatedCallback, AuthCommon.getDefaultError(-11, -2, 401))
        }
    }

    private fun publishDefaultError(callback: Any?, errorEvent: PWErrorEvent) {
        // Only PWApplicationStatusCallback is matched. A non-null callback of another type
        // receives nothing and nothing is posted, but the error log below is still written.
        if (callback != null) {
            when (callback) {
                is PWApplicationStatusCallback -> {
                    callback.onApplicationStatusError(errorEvent)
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
     * Overrides the base hook with the update-checker field of ApiEndpoints rather than the
     * authentication one used by ApiUserController.
     */
    override fun getBaseUrl(): String {
        return ApiEndpoints.baseUrlUpdateChecker
    }
}
