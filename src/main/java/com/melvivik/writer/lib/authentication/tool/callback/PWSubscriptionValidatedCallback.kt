/*
 * Listener for the subscription check. A 401 that carries a parsable status reaches the success
 * method, not the error method.
 */
package com.melvivik.writer.lib.authentication.tool.callback

import com.melvivik.writer.lib.authentication.model.PWSubscriptionStatusResponse
import com.melvivik.writer.lib.core.net.PWErrorEvent

interface PWSubscriptionValidatedCallback {
    fun onSubscriptionValidatedSuccess(subscriptionStatusResponse: PWSubscriptionStatusResponse)
    fun onSubscriptionValidatedError(errorEvent: PWErrorEvent)
}
