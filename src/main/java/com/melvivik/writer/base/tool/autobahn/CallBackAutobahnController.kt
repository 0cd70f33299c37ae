/*
 * Adapts Retrofit's callback to CallBackAutobahn, so non-2xx codes, empty bodies and transport
 * failures all reach the listener as ErrorResponse values. When the listener is null, replies are
 * dropped.
 */
package com.melvivik.writer.base.tool.autobahn

import retrofit2.Call
import retrofit2.Response

internal class CallBackAutobahnController {

    internal class Callback(
        private var callback: CallBackAutobahn?
    ) : retrofit2.Callback<SuccessResponse> {

        override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
            if (response.isSuccessful) {
                handleSuccess(response, callback)
            } else {
                // For a non-2xx reply, the HTTP reason phrase and code become error and status;
                // for example, a 404 gives status "404".
                val errorResponse = try {
                    ErrorResponse(
                        error = response.message(),
                        status = response.code().toString()
                    )
                } catch (e: Exception) {
                    // Reached only when building the ErrorResponse fails.
                    ErrorResponse()
                }
                handleError(errorResponse, callback)
            }
        }

        override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
            try {
                // A cancelled call is re-sent as a clone with a fresh Callback, and the error
                // below is still reported. The listener can therefore hear an error for this
                // attempt and then a second result from the retry.
                if (call.isCanceled) {
                    call.clone().enqueue(Callback(callback))
                }
                // If the throwable's message is null, the constructor's non-null check throws, and
                // the catch reports an empty ErrorResponse instead.
                handleError(ErrorResponse(t.localizedMessage), callback)
            } catch (e: Exception) {
                handleError(ErrorResponse(), callback)
            }
        }

        private fun handleSuccess(
            response: Response<SuccessResponse>,
            callBack: CallBackAutobahn?
        ) {
            // A successful response without a body is reported as an error.
            val body = response.body()
            if (body != null) {
                callBack?.onPushUserLoadContentEventSuccess(body)
            } else {
                handleError(
                    ErrorResponse(error = response.message(), status = response.code().toString()),
                    callBack
                )
            }
        }

        private fun handleError(
            error: ErrorResponse,
            callBack: CallBackAutobahn?
        ) {

            callBack?.onPushUserLoadContentEventError(error)
        }
    }
}
