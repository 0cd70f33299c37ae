/*
 * Checks the authentication service against the server reached through StandIn.server. It covers
 * the signed-in user's profile and subscription status, the error a profile request gets once the
 * authorization callback is cleared, and the app update check with and without a given version.
 * Each call goes through ok or fail from SdkTest: ok gives back the success result, and fail gives
 * back the error the callback received.
 */
package com.melvivik.writer.lib.authentication

import com.melvivik.writer.lib.SdkTest
import com.melvivik.writer.lib.StandIn
import com.melvivik.writer.lib.authentication.model.*
import com.melvivik.writer.lib.authentication.model.PWSubscriptionStatusResponse.SubscriptionStatus
import com.melvivik.writer.lib.authentication.net.ApiUserController
import com.melvivik.writer.lib.authentication.net.PWAuthenticationService
import com.melvivik.writer.lib.authentication.tool.callback.*
import org.junit.Assert.assertEquals
import org.junit.Test

class AuthenticationServiceTest : SdkTest() {

    /**
     * Reads the status from the success result of isSubscriptionValid; the cast fails if the
     * callback hands back any other response type.
     */
    private fun subscription() = (ok<PWSubscriptionValidatedCallback> { PWAuthenticationService.isSubscriptionValid(it) }
            as PWSubscriptionStatusResponse).getSubscriptionStatus()

    @Test
    fun userProfileAndSubscriptionOfTheSignedInUser() {
        assertEquals("student", profile().userName)
        // The subscription for student starts out expired, so it is the server-side switch below
        // that turns the next status to active.
        assertEquals(SubscriptionStatus.SUBSCRIPTION_STATUS_EXPIRED, subscription())
        StandIn.server.setSubscriptionActive("student", true)
        try {
            assertEquals(SubscriptionStatus.SUBSCRIPTION_STATUS_ACTIVE, subscription())
        } finally {
            // Switched back off in finally, so other tests still find the subscription expired
            // even when the assertion above fails.
            StandIn.server.setSubscriptionActive("student", false)
        }
    }

    @Test
    fun withoutAnAuthorizationTheProfileCallerGetsTheError() {
        // With no authorization callback set, the profile request is expected to reach its caller
        // with error type -51 and code 401.
        ApiUserController.getInstance().setAuthorizationCallback(null)
        val error = fail<PWRequestUserProfileCallback> { PWAuthenticationService.requestUserProfile(it) }
        assertEquals(listOf(-51, 401), listOf(error.errorType, error.errorCode))
    }

    @Test
    fun updateCheckFindsTheAppCurrentAndAnOlderVersionOutdated() {
        val record = ok<PWApplicationStatusCallback> { PWAuthenticationService.isApplicationUpdated(it) } as PWApplicationStatusResponse
        assertEquals(PWApplicationStatus.APP_STATE_UPDATED, record.getUpdateStatus())
        fun forced(version: String) = (ok<PWApplicationUpdateStatusCallback> { PWAuthenticationService.isApplicationUpdated(version, it) }
                as PWApplicationUpdateStatusResponse).getUpdateStatus()
        // A given version of 12.0.0 counts as current, while 11.2.0 is expected to need an update.
        assertEquals(PWApplicationStatus.APP_STATE_UPDATED, forced("12.0.0"))
        assertEquals(PWApplicationStatus.APP_STATE_UPDATE_REQUIRED, forced("11.2.0"))
    }
}
