package com.melvivik.writer.lib.citation.tool.callback

import android.util.Log
import com.google.gson.Gson
import com.melvivik.writer.lib.citation.parsing.CitationResponseParser
import com.melvivik.writer.lib.citation.model.PWCitationWebsite
import com.melvivik.writer.lib.citation.model.ebsco.PWEBSCOSearchResponse
import com.melvivik.writer.lib.citation.model.response.PWCitationResponse
import com.melvivik.writer.lib.core.model.PWBaseResponse
import com.melvivik.writer.lib.core.net.PWErrorEvent
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager
import com.melvivik.writer.lib.core.util.bl.BlCommon
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The object class defines the implementation of [Callback] for retrofit. It is used to handle the http response
 */
object SearchCitationCallbacks {
    /**
     * This class is used to receive the website search response. It takes in [PWCitationCallback] as a
     * parameter to dispatch the call back to the initiator of the search.
     */
    class SearchWebsiteCitationCallbacks(private var callback: PWCitationCallback? = null): Callback<ResponseBody> {
        /**
         * A transport failure has category -2, so dispatchError titles it "Request Failure." The
         * code stays -999.
         */
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            dispatchError(callback, -13, -2, -999)
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            try {
                // An error status carries its text in the error body.
                val inputStream = (response.body() ?: response.errorBody())!!.byteStream()
                val responseString = BlCommon.readInputStream(inputStream)
                if (response.isSuccessful) {
                    // A null parse result is reported as an invalid search term (-985). Any
                    // non-null list, even an empty one, counts as success.
                    val websites: List<PWCitationWebsite>? = CitationResponseParser.parseWebsites(responseString)
                    websites?.let {
                        callback?.let {
                            it.onWebsiteSearchSuccess(PWCitationResponse.CitationWebsiteResponse(websites))
                        } ?: run {
                            BusManager.post(PWCitationResponse.CitationWebsiteResponse(websites))
                        }
                    } ?: run {
                        dispatchError(callback, -13, -1, -985)
                        PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.CITATION, "Can not find a source")
                    }
                } else {
                    handleErrorResponse(callback, responseString)
                }
            } catch (exception: Exception) {
                Log.d(SearchCitationCallbacks::class.java.simpleName, "[SearchCitationCallbacks:SearchWebsiteCitationCallbacks]Exception Occurred:" + exception.message)
                dispatchError(callback, -13, -1, -999)
            }

        }
    }

    /**
     * This class is used to receive the search call back from retrofit and dispatches relevant callbacks
     * based on the invoked search.
     */
    class SearchCitationCallback(private val sourceType: String, private val callback: PWCitationCallback? = null): Callback<ResponseBody> {

        /**
         * Same mapping as the website search: category -2, code -999.
         */
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            dispatchError(callback, -13, -2, -999)
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            try {
                val inputStream = (response.body() ?: response.errorBody())!!.byteStream()
                val responseString = BlCommon.readInputStream(inputStream)
                if (response.isSuccessful) {
                    // sourceType must match one of these lowercase literals exactly. Any other
                    // value reports a -999 error without parsing the body.
                    when (sourceType) {
                        "book" -> {
                            deliverBooks(callback, responseString)
                        }
                        "chapter" -> {
                            deliverChapters(callback, responseString)
                        }
                        "journal" -> {
                            deliverJournals(callback, responseString)
                        }
                        "musicalrecording" -> {
                            deliverMusicalRecordings(callback, responseString)
                        }
                        else -> {
                            dispatchError(callback, -13, -1, -999)
                            PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.CITATION, "Can not find a source")
                        }
                    }
                } else {
                    handleErrorResponse(callback, responseString)
                }
            } catch (exception: Exception) {
                Log.d(SearchCitationCallbacks::class.java.simpleName, "[SearchCitationCallbacks:SearchCitationCallbacks]Exception Occurred:" + exception.message)
                dispatchError(callback, -13, -1, -999)
            }

        }

        /**
         * This method deliver book results based on [PWCitationCallback]
         * @param callback the implementation of [PWCitationCallback]
         * @param responseString is the response string
         */
        private fun deliverBooks(callback: PWCitationCallback?, responseString: String?) {
            val books = CitationResponseParser.parseBooks(responseString)
            callback?.let {
                it.onBookSearchSuccess(PWCitationResponse.CitationBooksResponse(books))
            } ?: run {
                BusManager.post(PWCitationResponse.CitationBooksResponse(books))
            }
        }

        /**
         * This method deliver chapter results based on [PWCitationCallback]
         * @param callback the implementation of [PWCitationCallback]
         * @param responseString is the response string
         */
        private fun deliverChapters(callback: PWCitationCallback?, responseString: String?) {
            val chapters = CitationResponseParser.parseChapters(responseString)
            callback?.let {
                it.onChapterSearchSuccess(PWCitationResponse.CitationChaptersResponse(chapters))
            } ?: run {
                BusManager.post(PWCitationResponse.CitationChaptersResponse(chapters))
            }
        }

        /**
         * This method deliver journal results based on [PWCitationCallback]
         * @param callback the implementation of [PWCitationCallback]
         * @param responseString is the response string
         */
        private fun deliverJournals(callback: PWCitationCallback?, responseString: String?) {
            val journals = CitationResponseParser.parseJournals(responseString)
            callback?.let {
                it.onJournalSearchSuccess(PWCitationResponse.CitationJournalsResponse(journals))
            } ?: run {
                BusManager.post(PWCitationResponse.CitationJournalsResponse(journals))
            }
        }

        /**
         * This method deliver musical recording results based on [PWCitationCallback]
         * @param callback the implementation of [PWCitationCallback]
         * @param responseString is the response string
         */
        private fun deliverMusicalRecordings(callback: PWCitationCallback?, responseString: String?) {
            val musicalRecordings = CitationResponseParser.parseMusicalRecordings(responseString)
            callback?.let {
                it.onMusicalRecordingSearchSuccess(PWCitationResponse.CitationMusicalRecordingsResponse(musicalRecordings))
            } ?: run {
                BusManager.post(PWCitationResponse.CitationMusicalRecordingsResponse(musicalRecordings))
            }
        }
    }

    /**
     * This class is used to receive the EBSCO journal search response. It takes in [PWEBSCOSearchCallback] as a
     * parameter to dispatch the call back to the initiator of the search.
     */
    class SearchEBSCOCallbacks(private val callback: PWEBSCOSearchCallback? = null): Callback<ResponseBody> {
        override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
            dispatchError(callback, -27, -2, -999)
        }

        override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
            try {
                // Unlike the other searches, the body is read only for a successful response.
                // Error responses are classified by HTTP status alone.
                if (response.isSuccessful) {
                    val inputStream = response.body()!!.byteStream()
                    val responseString = BlCommon.readInputStream(inputStream)
                    val ebscoArticle = CitationResponseParser.parseEbscoJournalDetails(responseString)
                    ebscoArticle?.let {
                        callback?.let {
                            it.onEBSCOSearchSuccess(PWEBSCOSearchResponse(ebscoArticle))
                        } ?: run {
                            BusManager.post(PWEBSCOSearchResponse(ebscoArticle))
                        }
                    } ?: run {
                        dispatchError(callback, -27, -1, -985)
                        PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.CITATION, "Can not find a source")
                    }
                } else {
                    // A 400 is treated as an invalid search term (-985). A 401 and any other
                    // status pass the HTTP code through as the error code.
                    if (response.code() == 400) {
                        dispatchError(callback, -27, -1, -985)
                        PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.CITATION, "Can not find a source")
                    } else if (response.code() == 401) {
                        dispatchError(callback, -27, -1, 401)
                        PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.CITATION, "Unauthorized")
                    } else {
                        dispatchError(callback, -27, -1, response.code())
                        PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.CITATION, "Generic Error Occurred")
                    }
                }
            } catch (e: Exception) {
                // Here the error code is the HTTP status, not -999. For example, a parse exception
                // on a 200 response reports code 200.
                dispatchError(callback, -27, -1, response.code())
            }
        }
    }

    /**
     * Dispatches error event to implementation of [PWCitationCallback] or [PWEBSCOSearchCallback],
     * or posts it on the bus when there is no listener.
     * An error category of -2 marks a request failure, an error code of -985 an invalid search term.
     * @param listener the implementation of [PWCitationCallback] or [PWEBSCOSearchCallback]
     * @param errorType the error type
     * @param errorCategory the error category
     * @param errorCode the error code
     */
    private fun dispatchError(listener: Any?, errorType: Int, errorCategory: Int, errorCode: Int) {
        // The defaults are overridden in order. Category -2 replaces them, then code -985 replaces
        // both. So -2 with -985 still yields "Invalid search term."
        var errorTitle = "An Error Occurred."
        var errorMessage = "An Error Occurred. Please try again later."
        if (errorCategory == -2) {
            errorTitle = "Request Failure."
            errorMessage = "An invalid request. Please update your request and try again."
        }
        if (errorCode == -985) {
            errorTitle = "Invalid search term."
            errorMessage = "Please provide a valid search term"
        }
        val errorEvent = PWErrorEvent(errorType, errorCategory, errorCode, errorTitle, errorMessage)
        // A non-null listener of any other type matches neither branch. Its error is then neither
        // delivered nor posted to the bus.
        listener?.let {
            when (listener) {
                is PWCitationCallback -> listener.onCitationSearchError(errorEvent)
                is PWEBSCOSearchCallback -> listener.onEBSCOSearchError(errorEvent)
            }
        } ?: run {
            BusManager.post(errorEvent)
        }
        // This ERROR entry is logged for every dispatch, on top of the INFO entry most callers
        // log.
        PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.CITATION, "Generic Error Occurred")
    }

    /**
     * Handles the error scenarios while performing search
     * @param callback the implementation of [PWCitationCallback]
     * @param responseBody is the response string
     */
    private fun handleErrorResponse(callback: PWCitationCallback?, responseBody: String?) {
        try {
            // A body that is not JSON throws into the catch. A null or empty body makes Gson
            // return null, and reading status then throws too.
            val responseMessage = Gson().fromJson(responseBody, PWBaseResponse::class.java)
            // Only status "error" is read as a bad search term. Any other status is a generic
            // failure.
            if (responseMessage.status == "error") {
                dispatchError(callback, -13, -2, -985)
                PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.CITATION, "Can not find a source")
            } else {
                dispatchError(callback, -13, -2, -999)
                PWLoggerManager.log(PWLogger.Level.INFO, PWLogger.Module.CITATION, "Generic Error Occurred")
            }
        } catch (e: Exception) {
            // This is a plain substring test, so any body containing "404" anywhere maps to code
            // 404. Examples: "404 Not Found", or "id 14045".
            if (responseBody!!.contains(404.toString())) {
                dispatchError(callback, -13, -1, 404)
            } else {
                dispatchError(callback, -13, -1, -999)
            }
        }
    }
}
