/*
 * Listener for the application-status request. ApplicationStatusCallback calls the success method
 * with the parsed response, or the error method through handleError.
 */
package com.melvivik.writer.lib.authentication.tool.callback

import com.melvivik.writer.lib.authentication.model.PWApplicationStatusResponse
import com.melvivik.writer.lib.core.net.PWErrorEvent

interface PWApplicationStatusCallback {
    fun onApplicationStatusSuccess(applicationStatusResponse: PWApplicationStatusResponse)
    fun onApplicationStatusError(errorEvent: PWErrorEvent)
}
