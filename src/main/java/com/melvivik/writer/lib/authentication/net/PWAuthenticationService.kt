package com.melvivik.writer.lib.authentication.net

import com.melvivik.writer.lib.WriterLibApplication
import com.melvivik.writer.lib.authentication.tool.callback.PWApplicationStatusCallback
import com.melvivik.writer.lib.authentication.tool.callback.PWApplicationUpdateStatusCallback
import com.melvivik.writer.lib.authentication.tool.callback.PWRequestUserProfileCallback
import com.melvivik.writer.lib.authentication.tool.callback.PWSubscriptionValidatedCallback
import com.melvivik.writer.lib.authentication.tool.exception.PWExceptionAuthenticationCallbackNotFound
import com.melvivik.writer.lib.core.model.PWEnvironment
import com.melvivik.writer.lib.core.tool.callback.PWAuthorizationCallBack

/**
 * Provides Authentication Service to the clients of library.
 */
object PWAuthenticationService {

    /**
     * Initialize Authentication service.
     * @param environment environment on which client is operating.
     * @param authorizationCallback for authorization.
     */
    fun init(environment: PWEnvironment, authorizationCallback: PWAuthorizationCallBack) {
        // The environment is set before getInstance() first creates the controllers, whose
        // constructors build their Retrofit services.
        WriterLibApplication.getApplicationInstance().setEnvironment(environment)
        // Both controllers need the same callback: each uses it to decide authorization and to
        // read the token for its requests.
        ApiUserController.getInstance().authorizationCallback = authorizationCallback
        ApiUpdateCheckerController.getInstance().authorizationCallback = authorizationCallback
    }

    /**
     * Check's if the version of application is up-to-date.
     * @param applicationVersion version code of application.
     */
    @Deprecated(
        "Will be removed at the end of 2019. Please use {@link PWAuthenticationService#isApplicationUpdated()} instead.",
        replaceWith = ReplaceWith("ApiUserController.getInstance().isApplicationUpdated(applicationVersion)"),
        level = DeprecationLevel.WARNING
    )
    /**
     * No callback is passed, so default errors from ApiUserController are posted to BusManager
     * rather than delivered to the caller.
     */
    fun isApplicationUpdated(applicationVersion: String) {
        ApiUserController.getInstance().isApplicationUpdated(applicationVersion)
    }

    /**
     * Check's if the version of application is up-to-date.
     * @param applicationVersion version code of application.
     * @param applicationUpdatedCallback returns user's response.
     * @throws PWExceptionAuthenticationCallbackNotFound if the callback is not provided
     */
    @Deprecated(
        "Will be removed at the end of 2019. " +
                "Please use {@link PWAuthenticationService#isApplicationUpdated(PWApplicationStatusCallback)} instead.",
        level = DeprecationLevel.WARNING
    )
    @Throws(PWExceptionAuthenticationCallbackNotFound::class)
    fun isApplicationUpdated(
        applicationVersion: String,
        applicationUpdatedCallback: PWApplicationUpdateStatusCallback?
    ) {
        // The callback overloads throw on null rather than falling back to the bus. Use the
        // overload without a callback to get the bus path.
        if (applicationUpdatedCallback != null) {
            ApiUserController.getInstance()
                .isApplicationUpdated(applicationVersion, applicationUpdatedCallback)
        } else {
            throw PWExceptionAuthenticationCallbackNotFound(
                "PWApplicationUpdatedCallback not found.",
                "PWApplicationUpdatedCallback not found. Callback must be registered to receive the response."
            )
        }
    }

    /**
     * Check's if the version of application is up-to-date.
     */
    fun isApplicationUpdated() {
        // Sends no version: the version-endpoint call fixes appName and platform itself. It
        // requires authorization, and without it the 401 error goes to BusManager.
        ApiUpdateCheckerController.getInstance().isApplicationUpdated()
    }

    /**
     * Check's if the version of application is up-to-date.
     * @param applicationUpdatedCallback returns user's response.
     * @throws PWExceptionAuthenticationCallbackNotFound if the callback is not provided
     */
    @Throws(PWExceptionAuthenticationCallbackNotFound::class)
    fun isApplicationUpdated(applicationUpdatedCallback: PWApplicationStatusCallback?) {
        // A null callback is rejected here, although ApiUpdateCheckerController itself would
        // accept null and post to the bus.
        if (applicationUpdatedCallback != null) {
            ApiUpdateCheckerController.getInstance().isApplicationUpdated(applicationUpdatedCallback)
        } else {
            throw PWExceptionAuthenticationCallbackNotFound(
                "PWApplicationUpdatedCallback not found.",
                "PWApplicationUpdatedCallback not found. Callback must be registered to receive the response."
            )
        }
    }

    /**
     * Check's if the user subscription is valid.
     */
    fun isSubscriptionValid() {
        // Without authorization no request is made, and the error with codes (-12, -2, 401) is
        // posted to BusManager.
        ApiUserController.getInstance().isSubscriptionValid()
    }

    /**
     * Check's if the user subscription is valid.
     * @param subscriptionValidatedCallback returns user's response.
     * @throws PWExceptionAuthenticationCallbackNotFound if the callback is not provided
     */
    @Throws(PWExceptionAuthenticationCallbackNotFound::class)
    fun isSubscriptionValid(subscriptionValidatedCallback: PWSubscriptionValidatedCallback?) {
        if (subscriptionValidatedCallback != null) {
            ApiUserController.getInstance().isSubscriptionValid(subscriptionValidatedCallback)
        } else {
            throw PWExceptionAuthenticationCallbackNotFound(
                "PWSubscriptionValidatedCallback not found.",
                "PWSubscriptionValidatedCallback not found. Callback must be registered to receive the response."
            )
        }
    }

    /**
     * Request the User Profile.
     */
    fun requestUserProfile() {
        // Without authorization no request is made, and the error with codes (-51, -2, 401) is
        // posted to BusManager.
        ApiUserController.getInstance().requestUserProfile()
    }

    /**
     * Request the User Profile.
     * @param userProfileCallback returns user's response.
     * @throws PWExceptionAuthenticationCallbackNotFound if the callback is not provided
     */
    @Throws(PWExceptionAuthenticationCallbackNotFound::class)
    fun requestUserProfile(userProfileCallback: PWRequestUserProfileCallback?) {
        if (userProfileCallback != null) {
            ApiUserController.getInstance().requestUserProfile(userProfileCallback)
        } else {
            throw PWExceptionAuthenticationCallbackNotFound(
                "PWSubscriptionValidatedCallback not found.",
                "PWSubscriptionValidatedCallback not found. Callback must be registered to receive the response."
            )
        }
    }
}
