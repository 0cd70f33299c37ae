/*
 * Turns the Retrofit reply to a project details request into either parsed details or an error,
 * and sends each to the caller's PWProjectDetailsCallback when one is set, or else to BusManager
 * or ProjectCommon.postError. onFailure and every failing response path (a non-2xx status, a null
 * parse, or a thrown exception) go through handleError, which builds an error event with
 * ProjectCommon. Once handleError has delivered that event it clears the callback, so any later
 * result from the same instance takes the bus or postError route. Success leaves the callback in
 * place and logs at INFO.
 */
package com.melvivik.writer.lib.projects.tool.callback.project

import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager
import com.melvivik.writer.lib.core.util.bl.BlCommon
import com.melvivik.writer.lib.projects.citationmap.ProjectCommon
import com.melvivik.writer.lib.projects.model.project.response.PWProjectResponse

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object ProjectDetailCallbacks {

    /**
     * The callback is a var only so that handleError can null it; after any error, a later success
     * here would go to BusManager instead of the listener.
     */
    class ProjectDetailsCallback(
        private var callback: PWProjectDetailsCallback?
    ) : Callback<ResponseBody> {

        // Reports the error to the callback once and then drops it; without a callback the error is posted
        private fun handleError(
            errorType: Int,
            errorCategory: Int,
            errorCode: Int
        ) {
            if (callback != null) {
                val errorEvent = ProjectCommon.createErrorEvent(
                    errorType,
                    errorCategory,
                    errorCode
                )

                callback?.onProjectDetailsError(errorEvent)

                callback = null

                ProjectCommon.logErrorEvent(errorEvent)
            } else {
                ProjectCommon.postError(errorType, errorCategory, errorCode)
            }
        }

        /**
         * A transport failure has no HTTP status, so it uses category -2 and the fixed code -999;
         * the throwable itself is not passed on.
         */
        override fun onFailure(call: Call<ResponseBody>, throwable: Throwable) {
            handleError(
                -18,
                -2,
                -999
            )
        }

        override fun onResponse(
            call: Call<ResponseBody>,
            response: Response<ResponseBody>
        ) {
            // A non-2xx status becomes the error code, e.g. a 500 reply gives handleError(-18, -1,
            // 500), and the body is never read.
            if (!response.isSuccessful) {
                handleError(
                    -18,
                    -1,
                    response.code()
                )

                return
            }

            val inputStream = response.body()!!
                .byteStream()
            val responseString = BlCommon.readInputStream(inputStream)

            // Parsing and delivery share one try, so an exception from parseProjectDetails or from
            // the listener's own success handler is reported as an error carrying the status code,
            // e.g. 200.
            try {
                val details = ProjectCommon.parseProjectDetails(responseString)

                if (details == null) {
                    handleError(
                        -18,
                        -1,
                        response.code()
                    )

                    return
                }

                if (callback != null) {
                    callback?.onProjectDetailsSuccess(details)
                } else {
                    BusManager.post(
                        PWProjectResponse.ProjectDetailResponse(details)
                    )
                }

                PWLoggerManager.log(
                    PWLogger.Level.INFO,
                    PWLogger.Module.PROJECT,
                    "Project Details Request Success"
                )
            } catch (e: Exception) {
                handleError(
                    -18,
                    -1,
                    response.code()
                )
            }
        }
    }

}
