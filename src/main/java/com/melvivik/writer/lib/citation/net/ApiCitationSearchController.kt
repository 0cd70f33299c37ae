/*
 * Runs citation lookups against a remote search API from one lazily created singleton. Its
 * constructor builds a Retrofit client with an interceptor listener whose token getter reads the
 * authorization callback each time it is called. Each public search checks isAuthorized, enqueues
 * an asynchronous call with a response handler from SearchCitationCallbacks, and logs. Failures
 * before a request goes out, either missing authorization or a thrown exception, become an error
 * event in reportSearchError. That event goes to the caller's callback or, when none was given, is
 * posted on BusManager. Style-based searches share executeSearch, while the EBSCO and website
 * searches build their own calls.
 */
package com.melvivik.writer.lib.citation.net

import android.util.Log
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.melvivik.writer.lib.citation.model.ebsco.PWEBSCOSearchRequest
import com.melvivik.writer.lib.citation.parsing.CitationErrorHelper
import com.melvivik.writer.lib.citation.tool.callback.PWCitationCallback
import com.melvivik.writer.lib.citation.tool.callback.PWEBSCOSearchCallback
import com.melvivik.writer.lib.citation.tool.callback.SearchCitationCallbacks
import com.melvivik.writer.lib.core.net.ApiControllerBase
import com.melvivik.writer.lib.core.net.ApiEndpoints
import com.melvivik.writer.lib.core.net.PWRequestInterceptor
import com.melvivik.writer.lib.core.tool.eventbus.BusManager
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager
import java.io.UnsupportedEncodingException
import java.net.URLEncoder

/**
 * The constructor is private, so the only way to get an instance is getInstance; every caller then
 * shares searchApi and the authorization callback set on it.
 */
class ApiCitationSearchController private constructor() : ApiControllerBase() {

    /**
     * Created by Retrofit in init and stays null if that setup threw; the !! at each call site
     * then throws, and the surrounding catch reports it with status -999.
     */
    private var searchApi: ApiCitationSearch? = null

    companion object {
        private val logTag = ApiCitationSearchController::class.java.simpleName

        private var instance: ApiCitationSearchController? = null

        /**
         * Synchronized so that two threads calling at the same moment cannot each construct an
         * instance.
         */
        @Synchronized
        fun getInstance(): ApiCitationSearchController {
            if (instance == null) {
                instance = ApiCitationSearchController()
            }
            return instance ?: getInstance()
        }
    }

    /**
     * Any exception here is logged and swallowed, so construction still finishes and the singleton
     * is stored even without a working searchApi.
     */
    init {

        try {

            val requestInterceptorListener = object : PWRequestInterceptor.RequestInterceptorListener {

                // Null means this listener supplies no content type of its own.
                override fun getContentType(): String? {
                    return null
                }

                // The token is fetched on every call rather than cached, so a changed token is
                // used from the next request on; when not authorized, an empty string is returned
                // without touching the callback.
                override fun getAuthorizationToken(): String? {
                    var authorizationToken: String? = ""
                    if (isAuthorized) {
                        authorizationToken = authorizationCallback!!.getToken()
                    }
                    return authorizationToken
                }
            }

            val restAdapter = getRetrofitInstance(requestInterceptorListener)
            searchApi = restAdapter.create(ApiCitationSearch::class.java)

            PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.CITATION, "Search Citation Service Initialized")
        } catch (e: Exception) {
            Log.d(logTag, "Exception Occurred:" + e.message)

            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.PROJECT, "Generic Error Occurred")
        }

    }

    /**
     * Turns the request into query parameters by serializing it to JSON and reading that back as a
     * string map. Gson leaves out null fields by default, so a request whose only non-null field
     * holds "cats" yields one entry keyed by that field's JSON name. Numbers come back as their
     * text, but a nested object cannot be read as a String and throws, which searchEBSCO catches.
     */
    private fun convertEBSCORequestToMap(request: PWEBSCOSearchRequest): Map<String, String>? {
        val gson = GsonBuilder().setLenient().create()
        val type = object : TypeToken<Map<String, String>>() {

        }.type

        return gson.fromJson(gson.toJson(request), type)
    }

    /**
     * Takes Any so that both callback types can share it; a non-null callback of any other type
     * gets nothing, and only a null callback falls back to a BusManager post.
     */
    private fun reportSearchError(callback: Any?, category: Int, code: Int, httpstatus: Int) {
        val errorEvent = CitationErrorHelper.INSTANCE.createErrorEvent(category, code, httpstatus)

        if (callback != null) {
            if (callback is PWCitationCallback) {
                callback.onCitationSearchError(errorEvent)
            }
            if (callback is PWEBSCOSearchCallback) {
                callback.onEBSCOSearchError(errorEvent)
            }
        } else {
            BusManager.post(errorEvent)
        }
    }

    /**
     * Logs at ERROR level; an unlisted style such as "website" logs nothing.
     */
    private fun logSearchRequest(style: String) {
        when (style) {
            "journal" -> PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.CITATION, "Journal search request")
            "book" -> PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.CITATION, "Book search request")
            "chapter" -> PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.CITATION, "Chapter search request")
            "musicalrecording" -> PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.CITATION, "Musical Recording search request")
        }
    }

    /**
     * Both branches of the try return, so the trailing logSearchRequest runs only after an
     * exception was caught and reported; this method never throws to its callers.
     */
    private fun executeSearch(style: String, term: String, citationCallback: PWCitationCallback?) {
        try {
            if (isAuthorized) {
                val timestamp = CitationErrorHelper.INSTANCE.getEncodedTimestamp()

                // enqueue returns at once, and the style is passed along to the response handler
                // that later delivers the result to citationCallback.
                val call = searchApi!!.searchCitation(style, term, timestamp)
                call.enqueue(SearchCitationCallbacks.SearchCitationCallback(style, citationCallback))
                return
            } else {

                PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.CITATION, "Unauthorized")
                // 401 marks missing authorization; the catch blocks below use -999 because no HTTP
                // response exists in those cases.
                this.reportSearchError(citationCallback, -13, -2, 401)
                return
            }
        } catch (uee: UnsupportedEncodingException) {
            Log.d(logTag, "[search:UnsupportedEncodingException]Exception Occurred:" + uee.message)
            this.reportSearchError(citationCallback, -13, -2, -999)
        } catch (e: Exception) {
            Log.d(logTag, "[search:Exception]Exception Occurred:" + e.message)
            this.reportSearchError(citationCallback, -13, -2, -999)
        }

        logSearchRequest(style)
    }

    override fun getBaseUrl(): String {
        return ApiEndpoints.baseUrlCitation
    }

    /**
     * The DEBUG log below runs after every outcome, since executeSearch always returns normally.
     */
    fun searchBooks(searchTerm: String, citationCallback: PWCitationCallback? = null) {
        executeSearch("book", searchTerm, citationCallback)

        PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.CITATION, "Book search request")
    }

    fun searchChapters(searchTerm: String, citationCallback: PWCitationCallback? = null) {
        executeSearch("chapter", searchTerm, citationCallback)

        PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.CITATION, "Chapter search request")
    }

    /**
     * Unlike executeSearch, this sends no timestamp, reports under category -27 instead of -13,
     * and logs its success message inside the try.
     */
    fun searchEBSCO(ebscoSearchRequest: PWEBSCOSearchRequest, ebscoCallback: PWEBSCOSearchCallback? = null) {

        try {
            if (isAuthorized) {

                var ebscoRequestMap: Map<String, String>? = convertEBSCORequestToMap(ebscoSearchRequest)

                // A null result is replaced by an empty map, so the encoding step and the call
                // still run and simply send no parameters.
                if (ebscoRequestMap == null) {
                    ebscoRequestMap = emptyMap()
                }
                // Only values are URL-encoded as UTF-8, keys are left unchanged; for example "a
                // b&c" becomes "a+b%26c".
                ebscoRequestMap = ebscoRequestMap.mapValues { URLEncoder.encode(it.value, "UTF-8") }
                val call = searchApi!!.searchEBSCO(ebscoRequestMap)
                call.enqueue(SearchCitationCallbacks.SearchEBSCOCallbacks(ebscoCallback))

                PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.CITATION, "Advanced citation search request")
            } else {

                PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.CITATION, "Unauthorized")
                this.reportSearchError(ebscoCallback, -27, -2, 401)
            }
        } catch (e: Exception) {
            Log.d(logTag, "Exception Occurred:" + e.message)

            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.CITATION, "Advanced citation search request")
            this.reportSearchError(ebscoCallback, -27, -2, -999)
        }
    }

    /**
     * Sends the "book" style, the same as searchBooks; only the DEBUG message differs.
     */
    fun searchISBN(searchTerm: String, citationCallback: PWCitationCallback? = null) {
        executeSearch("book", searchTerm, citationCallback)

        PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.CITATION, "ISBN search request")
    }

    fun searchJournals(searchTerm: String, citationCallback: PWCitationCallback? = null) {
        executeSearch("journal", searchTerm, citationCallback)

        PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.CITATION, "Journal search request")
    }

    fun searchMusicalRecordings(searchTerm: String, citationCallback: PWCitationCallback? = null) {
        executeSearch("musicalrecording", searchTerm, citationCallback)

        PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.CITATION, "Musical Recording search request")
    }

    /**
     * Follows the executeSearch flow, but calls searchCitationWeb with the fixed style "website"
     * and a website-specific response handler; the ERROR log at the end is reached only after a
     * caught exception.
     */
    fun searchWebsites(term: String, citationCallback: PWCitationCallback? = null) {
        try {
            if (isAuthorized) {
                val timestamp = CitationErrorHelper.INSTANCE.getEncodedTimestamp()

                val call = searchApi!!.searchCitationWeb("website", term, timestamp)
                call.enqueue(SearchCitationCallbacks.SearchWebsiteCitationCallbacks(citationCallback))

                PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.CITATION, "Website search request")
                return
            } else {

                PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.CITATION, "Unauthorized")
                this.reportSearchError(citationCallback, -13, -2, 401)
                return
            }
        } catch (uee: UnsupportedEncodingException) {
            Log.d(ApiCitationSearchController.logTag, "[searchWebsites:UnsupportedEncodingException]Exception Occurred:" + uee.message)
            this.reportSearchError(citationCallback, -13, -2, -999)
        } catch (e: Exception) {
            Log.d(ApiCitationSearchController.logTag, "[searchWebsites:Exception]Exception Occurred:" + e.message)
            this.reportSearchError(citationCallback, -13, -2, -999)
        }

        PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.CITATION, "Website search request")
    }

}
