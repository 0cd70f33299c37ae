/*
 * Listener for the application-update request. ApplicationUpdatedCallback reports a parsed update
 * status to the first method and any failure, including a 401, to the second.
 */
package com.melvivik.writer.lib.authentication.tool.callback

import com.melvivik.writer.lib.authentication.model.PWApplicationUpdateStatusResponse
import com.melvivik.writer.lib.core.net.PWErrorEvent

interface PWApplicationUpdateStatusCallback {
    fun onApplicationUpdateStatusSuccess(applicationStatusResponse: PWApplicationUpdateStatusResponse)
    fun onApplicationUpdateStatusError(errorEvent: PWErrorEvent)
}
