/*
 * Lazily creates one shared Retrofit client for the citation endpoints and puts each request
 * behind an authorization check. The init block builds the HTTP client, the lenient Gson converter
 * and the ApiProjectCitation proxy once, when getInstance first constructs the controller. init()
 * later stores the authorization callback, which the request interceptor reads. Authorized calls
 * are enqueued asynchronously with a wrapper around the caller's optional callback. Unauthorized
 * calls never reach the network and are routed through notifyError instead.
 */
package com.melvivik.writer.lib.projects.net.citation

import android.text.TextUtils

import com.google.gson.GsonBuilder
import com.melvivik.writer.lib.core.net.ApiControllerBase
import com.melvivik.writer.lib.core.net.ApiEndpoints
import com.melvivik.writer.lib.core.net.PWRequestInterceptor
import com.melvivik.writer.lib.core.tool.callback.PWAuthorizationCallBack
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager
import com.melvivik.writer.lib.projects.citationmap.ProjectCommon
import com.melvivik.writer.lib.projects.model.citation.PWAddCitationToProject
import com.melvivik.writer.lib.projects.tool.callback.citation.CitationCallbacks
import com.melvivik.writer.lib.projects.tool.callback.citation.CitationListCallbacks
import com.melvivik.writer.lib.projects.tool.callback.citation.DeleteCitationsCallback
import com.melvivik.writer.lib.projects.tool.callback.citation.PWAddCitationToProjectCallback
import com.melvivik.writer.lib.projects.tool.callback.citation.PWCitationListCallback
import com.melvivik.writer.lib.projects.tool.callback.citation.PWDeleteCitationsCallBack
import com.melvivik.writer.lib.projects.tool.callback.citation.PWSingleCitationCallback
import com.melvivik.writer.lib.projects.tool.callback.citation.SingleCitationCallback

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Controller responsible for communicating and receiving response from citation api
 */
class ApiProjectCitationController private constructor() : ApiControllerBase() {

    companion object {
        private var instance: ApiProjectCitationController? = null

        @Synchronized
        fun getInstance(): ApiProjectCitationController {
            // The @Synchronized lock means concurrent first calls build only one controller, and
            // therefore only one Retrofit client.
            if (instance == null) instance = ApiProjectCitationController()
            return instance ?: getInstance()
        }
    }

    /* Api instances */
    private var citationApi: ApiProjectCitation? = null

    /* Initialization of required component for API communication */
    init {
        // If any step here throws, only an error is logged and citationApi stays null.
        try {
            //Okhttp client builder with timeouts
            val httpClient = OkHttpClient().newBuilder()
                    .connectTimeout(120, TimeUnit.SECONDS)
                    .readTimeout(120, TimeUnit.SECONDS)
                    .writeTimeout(120, TimeUnit.SECONDS)
            //Authorization header to each request
            httpClient.interceptors().add(PWRequestInterceptor(object : PWRequestInterceptor.RequestInterceptorListener {
                override fun getContentType(): String? = null

                // This runs when the interceptor asks for the token, not at construction, so a
                // callback stored later through init() is picked up. When not authorized it
                // returns an empty string without touching the callback.
                override fun getAuthorizationToken(): String? = if (isAuthorized) authorizationCallback!!.getToken() else ""
            }))
            //Lenient parsing is set in order to parse the json response even if its ill-formed
            val gsonLenient = GsonBuilder().setLenient().create()
            //Builder for retrofit object
            val builder = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient.build())
            //Add the lenient object in gson to retrofit object
            builder.addConverterFactory(
                    GsonConverterFactory.create(gsonLenient))
            // The base URL from getBaseUrl() is fixed into this Retrofit instance here, so it is
            // read only once, on first construction. Later changes to what ApiEndpoints returns do
            // not affect it.
            val retrofit = builder.build()
            citationApi = retrofit.create(ApiProjectCitation::class.java)
            PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.CITATION,
                    "Citation Service Initialized")
        } catch (exception: Exception) {
            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.CITATION,
                    "Generic Error Occurred")
        }

    }

    /* main  methods */
    override fun getBaseUrl(): String {
        return ApiEndpoints.baseUrlProject
    }

    /**
     * Stores the callback in the base class, where the interceptor's token lookup reads it through
     * authorizationCallback.
     */
    fun init(authorizationCallBack: PWAuthorizationCallBack) {
        super.setAuthorizationCallback(authorizationCallBack)
    }

    /**
     * Without a callback (the default), an unauthorized request is reported through
     * ProjectCommon.postError rather than to a listener. The category value here is shared with
     * add and delete, while the single-citation request uses its own.
     */
    fun requestCitationList(projectId: String, callback: PWCitationListCallback? = null) {
        if (isAuthorized) {
            citationApi!!.requestCitations(projectId).enqueue(CitationListCallbacks.CitationCallBack(callback))
        } else notifyError(callback, -23, -2, 401)
    }

    fun requestSingleCitation(citationId: String, callback: PWSingleCitationCallback? = null) {
        if (isAuthorized)
            citationApi!!.requestSingleCitation(citationId).
                    enqueue(SingleCitationCallback.CitationCallBack(callback))
        else notifyError(callback, -31, -2, 401)
    }

    fun addCitationToProject(addCitationToProject: PWAddCitationToProject, callback: PWAddCitationToProjectCallback? = null) {
        if (isAuthorized)
            citationApi!!.addCitationToProject(addCitationToProject).
                    enqueue(CitationCallbacks.AddCitationToProjectCallback(callback))
        else notifyError(callback, -23, -2, 401)
    }

    fun deleteCitations(citationIds: List<String>, callback: PWDeleteCitationsCallBack? = null) {
        // Ids are joined before the authorization check. For example, ["a1", "b2"] becomes "a1,b2"
        // and is sent as the single citationIds path segment.
        val compressedIds = TextUtils.join(",", citationIds)
        if (isAuthorized) {
            citationApi!!.deleteCitations(compressedIds).
                    enqueue(DeleteCitationsCallback.CitationDeleteCallBack(callback))
        } else {
            notifyError(callback, -23, -2, 401)
        }
    }

    /* controller specific utils */
    private fun notifyError(callback: Any?, category: Int, type: Int, code: Int) {
        // callback is typed Any? so that one helper serves all four callback interfaces. Each
        // interface is tested with a separate is check, so an object that implements several of
        // them receives every matching error method.
        val errorContract = ProjectCommon.createErrorEvent(category, type, code)
        if (callback != null) {
            if (callback is PWAddCitationToProjectCallback)
                callback.onAddCitationToProjectError(errorContract)
            if (callback is PWCitationListCallback)
                callback.onCitationListError(errorContract)
            if (callback is PWSingleCitationCallback)
                callback.onRequestSingleCitationError(errorContract)
            if (callback is PWDeleteCitationsCallBack)
                callback.onDeleteCitationsError(errorContract)
            // The error is logged here only when a listener exists. With no listener, it is posted
            // through ProjectCommon from the raw values instead.
            ProjectCommon.logErrorEvent(errorContract)
        } else
            ProjectCommon.postError(category, type, code)
    }
}
