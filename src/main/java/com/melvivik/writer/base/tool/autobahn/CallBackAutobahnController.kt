package com.melvivik.writer.base.tool.autobahn

import retrofit2.Call
import retrofit2.Response

internal class CallBackAutobahnController {

    internal class Callback(
        private var callback: CallBackAutobahn?
    ) : retrofit2.Callback<SuccessResponse> {

        /**
         * A non-2xx reply becomes an ErrorResponse with the HTTP message and code, for example
         * status "404".
         */
        override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
            if (response.isSuccessful) {
                handleSuccess(response, callback)
            } else {
                try {
                    val errorResponse = ErrorResponse(
                        error = response.message(),
                        status = response.code().toString()
                    )
                    handleError(errorResponse, callback)
                } catch (e: Exception) {
                    // Reached also when the listener itself throws, so it can be called a second
                    // time.
                    handleError(ErrorResponse(), callback)
                }
            }
        }

        override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
            try {
                if (call.isCanceled) {
                    call.enqueue(Callback(callback))
                }
                // A null localizedMessage fails the non-null parameter check, and the catch then
                // reports an empty ErrorResponse.
                handleError(ErrorResponse(t.localizedMessage), callback)
            } catch (e: Exception) {
                handleError(ErrorResponse(), callback)
            }
        }

        private fun handleSuccess(
            response: Response<SuccessResponse>,
            callBack: CallBackAutobahn?
        ) {
            // Expects a body on every successful response.
            callBack?.onPushUserLoadContentEventSuccess(response.body()!!)
        }

        private fun handleError(
            error: ErrorResponse,
            callBack: CallBackAutobahn?
        ) {

            callBack?.onPushUserLoadContentEventError(error)
        }
    }
}
