/*
 * Turns authentication server replies into either parsed status objects or a PWErrorEvent. Both
 * process methods follow one pattern: Gson parses the raw string into a response type, and any
 * exception is logged and replaced by a default error from getDefaultError. Callers therefore
 * receive Any and must check its type before use. getDefaultError picks its text from the category
 * and the code, and the code check runs last.
 */
package com.melvivik.writer.lib.authentication.util.bl

import android.util.Log

import com.google.gson.Gson
import com.melvivik.writer.lib.authentication.model.PWApplicationStatusResponse
import com.melvivik.writer.lib.authentication.model.PWApplicationUpdateStatusResponse
import com.melvivik.writer.lib.core.net.PWErrorEvent

object AuthCommon {

    private val TAG: String = AuthCommon::class.java.simpleName

    /**
     * getDefaultError
     *
     * @param errorType     - errorType
     * @param errorCategory - errorCategory
     * @param errorCode     - errorCode
     * @return - PWErrorEvent
     */
    fun getDefaultError(errorType: Int, errorCategory: Int, errorCode: Int): PWErrorEvent {

        var errorMessage = "An Error Occurred."
        var errorDescription = "An Error Occurred. Please try again later."

        // Category -2 switches to request-failure text. It is checked before the code, so a 401
        // still wins: category -2 with code 401 ends as Unauthorized.
        if (errorCategory == -2) {
            errorMessage = "Request Failure."
            errorDescription = "An invalid request. Please update your request and try again."
        }

        if (errorCode == 401) {
            errorMessage = "Unauthorized"
            errorDescription = "Unauthorized. Please login and try again."
        }

        return PWErrorEvent(errorType,
                errorCategory,
                errorCode,
                errorMessage,
                errorDescription)
    }

    /**
     * processApplicationUpdateResponse
     *
     * @param gson - gson
     * @param receivedAuthenticationResponse   - receivedAuthenticationResponse
     * @return - Any
     */
    fun processApplicationUpdateResponse(gson: Gson, receivedAuthenticationResponse: String): Any {
        return try {
            gson.fromJson(receivedAuthenticationResponse, PWApplicationUpdateStatusResponse::class.java)
        } catch (e: Exception) {
            Log.d(TAG, "Exception Occurred:" + e.message)
            // Every parse failure is reported as type -10, category -1, code 404. Since the
            // category is not -2 and the code is not 401, the error carries the generic text.
            getDefaultError(-10, -1, 404)
        }
    }

    /**
     * processApplicationStatusResponse
     *
     * @param gson - gson
     * @param receivedAuthenticationResponse   - receivedAuthenticationResponse
     * @return - Any
     */
    fun processApplicationStatusResponse(gson: Gson, receivedAuthenticationResponse: String): Any {
        return try {
            gson.fromJson(receivedAuthenticationResponse, PWApplicationStatusResponse::class.java)
        } catch (e: Exception) {
            Log.d(TAG, "Exception Occurred:" + e.message)
            // This uses the same fallback codes as the update parser, so a caller cannot tell the
            // two parse failures apart by their codes.
            getDefaultError(-10, -1, 404)
        }
    }


}
