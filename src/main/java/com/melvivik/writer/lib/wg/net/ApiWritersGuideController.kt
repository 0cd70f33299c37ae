/*
 * Sends Writers Guide requests through a lazily built Retrofit service held by a singleton
 * controller. setEnvironment must run before any request, because it is the only caller of
 * ensureApiService; until the service exists, each request method finds apiService null, enqueues
 * nothing and never calls its callback. Each public method first checks the inherited
 * isAuthorized. If that passes, it enqueues the Call with a WritersGuideCallbacks wrapper that
 * forwards the result to the caller's optional callback; otherwise it reports the failure through
 * WritersGuideErrorDispatcher. The environment field drives getBaseUrl, and changing it discards
 * the service.
 */
package com.melvivik.writer.lib.wg.net

import com.melvivik.writer.lib.core.model.PWEnvironment
import com.melvivik.writer.lib.core.net.ApiControllerBase
import com.melvivik.writer.lib.core.net.ApiEndpoints
import com.melvivik.writer.lib.core.net.PWRequestInterceptor
import com.melvivik.writer.lib.core.tool.logger.PWLogger
import com.melvivik.writer.lib.core.tool.logger.PWLoggerManager
import com.melvivik.writer.lib.wg.error.WritersGuideErrorDispatcher
import com.melvivik.writer.lib.wg.model.PWBookmarkRequest
import com.melvivik.writer.lib.wg.tool.callback.PWAddBookmarkCallback
import com.melvivik.writer.lib.wg.tool.callback.PWRemoveBookmarkCallback
import com.melvivik.writer.lib.wg.tool.callback.PWRequestAssetByIdCallback
import com.melvivik.writer.lib.wg.tool.callback.PWRequestAssetsCallback
import com.melvivik.writer.lib.wg.tool.callback.PWRequestBookmarksCallback
import com.melvivik.writer.lib.wg.tool.callback.PWRequestCoursesCallback
import com.melvivik.writer.lib.wg.tool.callback.PWSearchAssetsCallback
import com.melvivik.writer.lib.wg.tool.callback.PWSearchSuggestionsCallback
import com.melvivik.writer.lib.wg.tool.callback.WritersGuideCallbacks

/**
 * The class is used to perform Writers Guide related api requests
 */
class ApiWritersGuideController : ApiControllerBase()
{
    // <editor-fold defaultstate="collapsed" desc="Member Variables">
    private var apiService : ApiWritersGuide? = null

    /**
     * Defaults to CERT, and setEnvironment compares against it, so a first call with CERT leaves
     * it unchanged and simply builds the service.
     */
    private var environment: PWEnvironment = PWEnvironment.CERT
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Private Operations">
    private fun ensureApiService()
    {
        // The service is built once per environment; setEnvironment drops it when the environment
        // changes so it is rebuilt with the new base URL.
        if (apiService == null)
        {
            // If building the service throws, the error is only logged and apiService stays null,
            // so a later setEnvironment call retries the build even when the environment is
            // unchanged.
            try
            {
                apiService = getRetrofitInstance(object: PWRequestInterceptor.RequestInterceptorListener{
                    override fun getAuthorizationToken(): String
                    {
                        // The token is read from the current authorizationCallback each time the
                        // interceptor asks for it, rather than being captured here; with no
                        // callback set, an empty string is returned.
                        return authorizationCallback?.getToken() ?: ""
                    }

                    override fun getContentType(): String
                    {
                        // The same versioned JSON media type is returned on every call, whatever
                        // the endpoint.
                        return "application/v1+json;charset=UTF-8"
                    }
                }).create(ApiWritersGuide::class.java)

                PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.WRITERS_GUIDE, "Writers Guide Initialized")
            }
            catch (e: Exception)
            {
                PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.WRITERS_GUIDE, "Generic Error Occurred")
            }
        }
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Public Operations">
    fun addBookmark(addBookmarkRequest : PWBookmarkRequest, callback : PWAddBookmarkCallback? = null)
    {
        // When authorized, enqueue runs the request asynchronously and the method returns at once;
        // the wrapper gets the asset id taken from the request along with the caller's callback,
        // which may be null.
        if (isAuthorized())
        {
            val call = apiService?.addBookmark(addBookmarkRequest)
            PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.WRITERS_GUIDE, "Writers Guide Bookmarks Create Request Sent")
            call?.enqueue(WritersGuideCallbacks.AddBookmarkCallback(addBookmarkRequest.assetId, callback))
        }
        else
        {
            // Each public method passes a leading code that differs from the other methods (-47
            // here), together with -2 and 401; the callback is handed over even when it is null.
            WritersGuideErrorDispatcher.INSTANCE.dispatchError(callback, -47, -2, 401)
            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.WRITERS_GUIDE, "Unauthorized")
        }
    }

    /**
     * This is evaluated on each call, so it reflects whatever environment is current at that
     * moment.
     */
    override fun getBaseUrl() = ApiEndpoints.getBaseUrlWritersGuide(environment)

    fun removeBookmark(removeBookmarkRequest : PWBookmarkRequest, callback : PWRemoveBookmarkCallback? = null)
    {
        if (isAuthorized())
        {
            val call = apiService?.removeBookmark(removeBookmarkRequest)
            PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.WRITERS_GUIDE, "Writers Guide Bookmarks Remove Request Sent")
            call?.enqueue(WritersGuideCallbacks.RemoveBookmarkCallback(removeBookmarkRequest.assetId, callback))
        }
        else
        {
            WritersGuideErrorDispatcher.INSTANCE.dispatchError(callback, -48, -2, 401)
            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.WRITERS_GUIDE, "Unauthorized")
        }
    }

    fun requestAssetById(assetId : String, userId : String, callback : PWRequestAssetByIdCallback? = null)
    {
        if (isAuthorized())
        {
            val call = apiService?.requestAssetById(assetId, userId)
            PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.WRITERS_GUIDE, "Writers Guide Request Asset By Id Sent")
            call?.enqueue(WritersGuideCallbacks.AssetsByIdCallback(callback))
        }
        else
        {
            WritersGuideErrorDispatcher.INSTANCE.dispatchError(callback, -49, -2, 401)
            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.WRITERS_GUIDE, "Unauthorized")
        }
    }

    fun requestAssets(course : String, lesson : String, userId : String, callback: PWRequestAssetsCallback? = null)
    {
        if (isAuthorized())
        {
            // isNotBlank rejects empty and whitespace-only names, so a course of " " fails with
            // 400 and sends no request. The course is checked first, so when both are blank only
            // the course error is reported; userId is not checked at all.
            if (course.isNotBlank())
            {
                if (lesson.isNotBlank())
                {
                    val call = apiService?.requestAssets(course, lesson, userId)
                    PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.WRITERS_GUIDE, "Writers Guide Request Asset For A Lesson Sent")
                    call?.enqueue(WritersGuideCallbacks.AssetsForALessonCallback(callback))
                }
                else
                {
                    WritersGuideErrorDispatcher.INSTANCE.dispatchError(callback, -44, -2, 400, "Empty lesson name", "Lesson name cannot be empty. Please add a valid lesson name.")
                    PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.WRITERS_GUIDE, "Writers Guide Request Fail-Empty Lesson Name")
                }
            }
            else
            {
                WritersGuideErrorDispatcher.INSTANCE.dispatchError(callback, -44, -2, 400, "Empty course name", "Course name cannot be empty. Please add a valid course name.")
                PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.WRITERS_GUIDE, "Writers Guide Request Fail-Empty Course Name")
            }
        }
        else
        {
            // All three failures of this method share code -44, so only the 400 or 401 value and
            // the messages tell them apart.
            WritersGuideErrorDispatcher.INSTANCE.dispatchError(callback, -44, -2, 401)
            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.WRITERS_GUIDE, "Unauthorized")
        }
    }

    fun requestBookmarks(userId : String, callback : PWRequestBookmarksCallback? = null)
    {
        if (isAuthorized())
        {
            val call = apiService?.requestBookmarks(userId)
            PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.WRITERS_GUIDE, "Writers Guide Request Bookmarks Sent")
            // The user id goes to the wrapper as well as into the request path.
            call?.enqueue(WritersGuideCallbacks.RequestBookmarksCallback(userId, callback))
        }
        else
        {
            WritersGuideErrorDispatcher.INSTANCE.dispatchError(callback, -46, -2, 401)
            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.WRITERS_GUIDE, "Unauthorized")
        }
    }

    fun requestCourses(callback: PWRequestCoursesCallback? = null)
    {
        if (isAuthorized())
        {
            val call = apiService?.requestCourses()
            call?.enqueue(WritersGuideCallbacks.CoursesCallback(callback))
            PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.WRITERS_GUIDE, "Writers Guide Request Courses Sent")
        }
        else
        {
            WritersGuideErrorDispatcher.INSTANCE.dispatchError(callback, -43, -2, 401)
            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.WRITERS_GUIDE, "Unauthorized")
        }
    }

    /**
     * isHistoryEnabled defaults to true and is sent as the history query flag, while size is
     * forwarded as a string without any validation.
     */
    fun requestSearchSuggestion(searchTerm : String, size : String, isHistoryEnabled : Boolean = true, callback: PWSearchSuggestionsCallback? = null)
    {
        if (isAuthorized())
        {
            val call = apiService?.requestSearchSuggestions(searchTerm, size, isHistoryEnabled)
            PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.WRITERS_GUIDE, "Writers Guide Request Search Suggestions Sent")
            call?.enqueue(WritersGuideCallbacks.RequestSearchSuggestionsCallback(searchTerm, callback))
        }
        else
        {
            WritersGuideErrorDispatcher.INSTANCE.dispatchError(callback, -50, -2, 401)
            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.WRITERS_GUIDE, "Unauthorized")
        }
    }

    fun searchAssets(searchTerm : String, type : List<String>, userId : String, isFuzzy : Boolean, callback : PWSearchAssetsCallback? = null)
    {
        if (isAuthorized())
        {
            val call = apiService?.searchAssets(searchTerm, type, userId, isFuzzy)
            PWLoggerManager.log(PWLogger.Level.DEBUG, PWLogger.Module.WRITERS_GUIDE, "Writers Guide Search Assets Request Sent")
            call?.enqueue(WritersGuideCallbacks.SearchAssetsCallback(callback))
        }
        else
        {
            WritersGuideErrorDispatcher.INSTANCE.dispatchError(callback, -45, -2, 401)
            PWLoggerManager.log(PWLogger.Level.ERROR, PWLogger.Module.WRITERS_GUIDE, "Unauthorized")
        }
    }

    fun setEnvironment(environment: PWEnvironment)
    {
        // For example, if the current environment is CERT, setEnvironment(CERT) keeps the existing
        // service, and any other value clears it first. ensureApiService then builds a service
        // only when none is held, so repeated calls with the same environment reuse it.
        if (this.environment != environment) apiService = null
        this.environment = environment

        ensureApiService()
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Companion Object">
    companion object
    {
        private val logTag : String = ApiWritersGuideController::class.java.simpleName

        private var instance : ApiWritersGuideController? = null

        /**
         * Retrieves the singleton instance of this class
         * @return The singleton instance of class
         */
        fun getInstance() : ApiWritersGuideController
        {
            // The instance is created lazily on first use; a fresh instance starts at CERT with no
            // service, so setEnvironment is needed before its requests do anything.
            if (instance == null) instance = ApiWritersGuideController()
            return instance ?: getInstance()
        }

        /**
         * Resets the singleton instance of the class
         */
        fun clearInstance()
        {
            // Only the reference is dropped, so the next getInstance call returns a new controller
            // that again needs setEnvironment.
            if (instance != null) instance = null
        }
    }
    // </editor-fold>
}
