/*
 * Receives the outcome of a push: the parsed body on success, or an ErrorResponse otherwise.
 */
package com.melvivik.writer.base.tool.autobahn

interface CallBackAutobahn {

    fun onPushUserLoadContentEventSuccess(response: SuccessResponse)

    fun onPushUserLoadContentEventError(error: ErrorResponse)

}
