package com.melvivik.writer.lib.citation.net

import android.util.Log

import com.google.gson.Gson
import com.melvivik.writer.lib.citation.model.PWCitationBook
import com.melvivik.writer.lib.citation.model.PWCitationChapter
import com.melvivik.writer.lib.citation.model.PWCitationJournal
import com.melvivik.writer.lib.citation.model.PWCitationMusicalRecording
import com.melvivik.writer.lib.citation.model.PWCitationWebsite
import com.melvivik.writer.lib.citation.model.generate.GenerateCitationRequest
import com.melvivik.writer.lib.citation.model.generate.GeneratedCitation
import com.melvivik.writer.lib.citation.parsing.CitationRequestFactory
import com.melvivik.writer.lib.citation.tool.callback.PWGenerateCitationCallback
import com.melvivik.writer.lib.core.net.ApiControllerBase
import com.melvivik.writer.lib.core.net.ApiEndpoints
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.core.net.PWRequestInterceptor
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager
import com.melvivik.writer.lib.core.util.bl.BlCommon

import java.io.InputStream

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements public citation API functionality.
 */


class ApiCitationGenerateController
/**
 * Instantiates a new instance.  Sets up the authorization result call back.
 */
private constructor() : ApiControllerBase() {
    // One callback is shared by every request, and each generate call replaces it. Each response
    // is still delivered to the callback passed with its own request.
    private var mCallback: PWGenerateCitationCallback? = null

    // Stays null if Retrofit setup throws in init. requestCitation dereferences it with api!!.
    private var api: ApiCitationGenerate? = null

    /**
     * Instantiates a new instance.  Sets up the authorization result call back.
     */
    init {
        try {
            api = getRetrofitInstance(object : PWRequestInterceptor.RequestInterceptorListener {
                override fun getContentType(): String? = null

                // Read on every request. An empty string is sent when not authorized, so
                // authorizationCallback is only touched when isAuthorized is true.
                override fun getAuthorizationToken(): String? = if (isAuthorized) authorizationCallback!!.getToken() else ""

            }).create(ApiCitationGenerate::class.java)

        } catch (e: Exception) {
            // Setup errors are only logged and not rethrown, so getInstance still returns an
            // instance.
            Log.d(TAG, "Exception Occurred:" + e.message)
            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.PROJECT, "Generic Error Occurred")
        }

    }

    /**
     * Sends message to notify error.
     *
     * @param errorType     Error type
     * @param errorCategory Error category
     * @param errorCode     Error code
     */
    private fun notifyError(errorType: Int, errorCategory: Int, errorCode: Int) {
        val errorMsg: String
        val errorDescription: String
        // Category -2 comes from onFailure and gets the "invalid request" text. Every other
        // category gets the generic text.
        if (errorCategory == -2) {
            errorMsg = "Request Failure."
            errorDescription = "An invalid request. Please update your request and try again."
        } else {
            errorMsg = "An Error Occurred."
            errorDescription = "An Error Occurred. Please try again later."
        }

        // With no callback registered, the error is only logged.
        if (mCallback != null) {
            mCallback!!.onGenerateCitationError(PWErrorEvent(errorType, errorCategory, errorCode, errorMsg, errorDescription))
        }
        PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.CITATION, "Generic Error Occurred")

    }

    /**
     * Sends a citation generate request.
     *
     * @param sourceRequest Citation request
     * @param callback      Callback handler
     */
    private fun requestCitation(sourceRequest: GenerateCitationRequest, callback: PWGenerateCitationCallback?) {

        this.mCallback = callback
        // The call is asynchronous. Both outcomes arrive later through the callback object below.
        val call = api!!.generateCitation(sourceRequest)
        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                mCallback = callback
                notifyError(-13, -2, -999)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                // Only a parsed success returns early. A null body, a Gson parse error or a null
                // callback throws a RuntimeException, which is caught, and control falls through
                // to notifyError with category -1.
                if (response.isSuccessful) {
                    try {
                        val body = response.body()
                        val `is`: InputStream = body!!.byteStream()
                        val json = BlCommon.readInputStream(`is`)
                        val bcResponse = Gson().fromJson(json, GeneratedCitation::class.java)
                        // A response without a citation field is reported as success with an empty
                        // string.
                        callback!!.onGenerateCitationSuccess(bcResponse.citation ?: "")
                        return

                    } catch (ex: RuntimeException) {
                        Log.d(TAG, "[ApiCitationGenerateController:generateCitation]Exception Occurred:" + ex.message)
                    }

                } else if (callback == null) {
                    return
                }

                mCallback = callback
                notifyError(-13, -1, -999)
            }
        })
    }

    /**
     * Send generate book citation request.
     *
     * @param style         Style type
     * @param citationBook  Citation information object
     * @param callback      Callback handler
     */
    fun generateCitationBook(style: String, citationBook: PWCitationBook, callback: PWGenerateCitationCallback) {
        // The callback is stored before the request is built. The debug log below runs once the
        // call is queued, not once it completes.
        this.mCallback = callback
        val citationRequest = CitationRequestFactory.createBookRequest(style, citationBook)
        requestCitation(citationRequest, this.mCallback)

        PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.CITATION, "Book citation generate request")
    }

    /**
     * Send generate chapter citation request.
     *
     * @param citationChapter Citation chapter object
     * @param callback Callback handler
     */
    fun generateCitationChapter(style: String, citationChapter: PWCitationChapter, callback: PWGenerateCitationCallback) {
        this.mCallback = callback
        val citationRequest = CitationRequestFactory.createChapterRequest(style, citationChapter)
        requestCitation(citationRequest, this.mCallback)

        PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.CITATION, "Chapter citation generate request")
    }

    /**
     * Send generate journal citation request.
     *
     * @param citationJournal Citation journal object
     * @param callback Callback handler
     */
    fun generateCitationJournal(style: String, citationJournal: PWCitationJournal, callback: PWGenerateCitationCallback) {
        this.mCallback = callback
        val citationRequest = CitationRequestFactory.createJournalRequest(style, citationJournal)
        requestCitation(citationRequest, this.mCallback)

        PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.CITATION, "Journal citation generate request")
    }

    /**
     * Send generate musical recording citation request.
     *
     * @param citationMusicalRecording Citation musical recording object
     * @param callback Callback handler
     */
    fun generateCitationMusicalRecording(style: String, citationMusicalRecording: PWCitationMusicalRecording, callback: PWGenerateCitationCallback) {
        this.mCallback = callback
        val citationRequest = CitationRequestFactory.createMusicalRecordingRequest(style, citationMusicalRecording)
        requestCitation(citationRequest, this.mCallback)

        PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.CITATION, "Musical Recording citation generate request")
    }

    /**
     * Send generate website citation request.
     *
     * @param citationWebsite Citation website object
     * @param callback Callback handler
     */
    fun generateCitationWebsite(style: String, citationWebsite: PWCitationWebsite, callback: PWGenerateCitationCallback) {
        this.mCallback = callback
        val citationRequest = CitationRequestFactory.createWebsiteRequest(style, citationWebsite)
        requestCitation(citationRequest, this.mCallback)

        PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.CITATION, "Website citation generate request")
    }

    // Each endpoint path starts with "/", so only the scheme and host of this URL take part in the
    // request URL.
    override fun getBaseUrl(): String {
        return ApiEndpoints.baseUrlCitation
    }

    /**
     * Get instance of the class
     *
     * @return instance of the class
     */
    companion object {
        private val TAG = ApiCitationGenerateController::class.java.simpleName

        private var instance: ApiCitationGenerateController? = null

        /**
         * Synchronized so that concurrent first calls create a single instance through the private
         * constructor.
         */
        @Synchronized
        fun getInstance(): ApiCitationGenerateController {
            if (instance == null) {
                instance = ApiCitationGenerateController()
            }

            return if (instance != null) {
                instance!!
            } else getInstance()

        }
    }

}
