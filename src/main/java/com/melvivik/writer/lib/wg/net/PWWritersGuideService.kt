package com.melvivik.writer.lib.wg.net

import com.melvivik.writer.lib.core.model.PWEnvironment
import com.melvivik.writer.lib.core.net.ApiEndpoints
import com.melvivik.writer.lib.core.tool.callback.PWAuthorizationCallBack
import com.melvivik.writer.lib.wg.model.PWBookmarkRequest
import com.melvivik.writer.lib.wg.tool.callback.PWAddBookmarkCallback
import com.melvivik.writer.lib.wg.tool.callback.PWRemoveBookmarkCallback
import com.melvivik.writer.lib.wg.tool.callback.PWRequestAssetByIdCallback
import com.melvivik.writer.lib.wg.tool.callback.PWRequestAssetsCallback
import com.melvivik.writer.lib.wg.tool.callback.PWRequestBookmarksCallback
import com.melvivik.writer.lib.wg.tool.callback.PWRequestCoursesCallback
import com.melvivik.writer.lib.wg.tool.callback.PWSearchAssetsCallback
import com.melvivik.writer.lib.wg.tool.callback.PWSearchSuggestionsCallback

/**
 * An object used for interfacing with WritersGuide network.
 *
 * CALL THIS CLASS TO - Send requests for Writers Guide items.
 */
object PWWritersGuideService {
    /**
     *  Initialize function: sets the environment and the authorization callback.
     */
    fun init(environment: PWEnvironment, authorizationCallback: PWAuthorizationCallBack) {
        // The environment is written to ApiEndpoints and to the controller alike; updating only
        // one would leave them disagreeing about which environment requests use.
        ApiEndpoints.environment = environment
        ApiWritersGuideController.getInstance().setEnvironment(environment)
        // Every other method here forwards to the controller, so init should run before any
        // request; calling it again replaces both values.
        ApiWritersGuideController.getInstance().authorizationCallback = authorizationCallback
    }

/**
     * Send an add bookmark request.
     * @param addBookmarkRequest The bookmark request model.
     * @param callback The callback used to return the status of the bookmark result.
     */
    fun addBookmark(addBookmarkRequest: PWBookmarkRequest, callback: PWAddBookmarkCallback) {
        ApiWritersGuideController.getInstance().addBookmark(addBookmarkRequest, callback)
    }

    /**
     * Send an add bookmark request without callback.
     * @param addBookmarkRequest The bookmark request model.
     */
    fun addBookmark(addBookmarkRequest: PWBookmarkRequest) {
        // No callback is passed, so neither the result nor an error of this request reaches the
        // caller.
        ApiWritersGuideController.getInstance().addBookmark(addBookmarkRequest)
    }

/**
     * Send a remove bookmark request.
     * @param removeBookmarkRequest The bookmark request model.
     * @param callback The callback used to return the status of the bookmark result.
     */
    fun removeBookmark(removeBookmarkRequest: PWBookmarkRequest, callback: PWRemoveBookmarkCallback){
        ApiWritersGuideController.getInstance().removeBookmark(removeBookmarkRequest, callback)
    }

    /**
     * Send a remove bookmark request without callback.
     * @param removeBookmarkRequest The bookmark request model.
     */
    fun removeBookmark(removeBookmarkRequest: PWBookmarkRequest){
        ApiWritersGuideController.getInstance().removeBookmark(removeBookmarkRequest)
    }

    /**
     * Send a request assets by id.
     * @param assetId The asset id.
     * @param userId The user id.
     * @param callback The callback used to return the result.
     */
    fun requestAssetById(assetId: String, userId: String, callback: PWRequestAssetByIdCallback){
        // Both ids are forwarded unchanged; no check for empty or blank strings happens here.
        ApiWritersGuideController.getInstance().requestAssetById(assetId, userId, callback)
    }

    /**
     * Send a request assets by id without callback.
     * @param assetId The asset id.
     * @param userId The user id.
     */
    fun requestAssetById(assetId: String, userId: String){
        ApiWritersGuideController.getInstance().requestAssetById(assetId, userId)
    }

    /**
     * Send a request assets by course and lesson.
     * @param course The course name.
     * @param lesson The lesson name.
     * @param userId The user id.
     * @param callback The callback used to return the result.
     */
    fun requestAssets(course: String, lesson: String, userId: String, callback: PWRequestAssetsCallback){
        // Course and lesson are forwarded as plain names in this order, with no validation here.
        ApiWritersGuideController.getInstance().requestAssets(course, lesson, userId, callback)
    }

    /**
     * Send a request assets by course and lesson without callback.
     * @param course The course name.
     * @param lesson The lesson name.
     * @param userId The user id.
     */
    fun requestAssets(course: String, lesson: String, userId: String){
        ApiWritersGuideController.getInstance().requestAssets(course, lesson, userId)
    }


    /**
     * Send a request for bookmarks by user id.
     * @param userId The user id.
     * @param callback The callback used to return the status of the bookmark result.
     */
    fun requestBookmarks(userId: String, callback: PWRequestBookmarksCallback){
        // The user id is the only value sent to select the bookmarks.
        ApiWritersGuideController.getInstance().requestBookmarks(userId, callback)
    }

    /**
     * Send a request for bookmarks by user id without callback.
     * @param userId The user id.
     */
    fun requestBookmarks(userId: String){
        ApiWritersGuideController.getInstance().requestBookmarks(userId)
    }

    /**
     * Send a request for the courses and lessons.
     * @param callback The callback used to return the result.
     */
    fun requestCourses(callback: PWRequestCoursesCallback){
        ApiWritersGuideController.getInstance().requestCourses(callback)
    }

    /**
     * Send a request for the courses and lessons without callback.
     */
    fun requestCourses(){
        ApiWritersGuideController.getInstance().requestCourses()
    }

    /**
     * Send a search suggestions request.
     * @param searchTerm The search term.
     * @param size The number of suggestion to return.
     * @param isHistoryEnabled Whether search history is enabled.
     * @param callback The callback used to return the result.
     */
    fun requestSearchSuggestions(searchTerm: String, size:String, callback: PWSearchSuggestionsCallback, isHistoryEnabled : Boolean = true){
        // isHistoryEnabled sits last so it can default to true, but the controller takes it before
        // the callback. size is a String passed without parsing, so a non-numeric value is not
        // caught here.
        ApiWritersGuideController.getInstance().requestSearchSuggestion(searchTerm,size,isHistoryEnabled,callback)
    }

    /**
     * Send a search suggestions request without callback.
     * @param searchTerm The search term.
     * @param size The number of suggestion to return.
     * @param isHistoryEnabled Whether search history is enabled.
     */
    fun requestSearchSuggestions(searchTerm: String, size:String, isHistoryEnabled : Boolean = true){
        // A call with only searchTerm and size selects this overload, so no callback receives the
        // suggestions.
        ApiWritersGuideController.getInstance().requestSearchSuggestion(searchTerm,size,isHistoryEnabled)
    }

    /**
     * Send a assets search request.
     * @param searchTerm The search term.
     * @param type The array of asset types.
     * @param userId The user id.
     * @param isFuzzy Should the API search be fuzzy or exact.
     * @param callback The callback used to return the result.
     */
    fun searchAssets(searchTerm: String, type:List<String>, userId: String, callback: PWSearchAssetsCallback, isFuzzy : Boolean = true){
        // isFuzzy defaults to true, giving a fuzzy search unless exact matching is asked for; it
        // is forwarded ahead of the callback.
        ApiWritersGuideController.getInstance().searchAssets(searchTerm,type,userId,isFuzzy,callback)
    }

    /**
     * Send a assets search request without callback.
     * @param searchTerm The search term.
     * @param type The array of asset types.
     * @param userId The user id.
     * @param isFuzzy Should the API search be fuzzy or exact.
     */
    fun searchAssets(searchTerm: String, type:List<String>, userId: String, isFuzzy : Boolean = true){
        // The type list is passed through as given; an empty list is not rejected here.
        ApiWritersGuideController.getInstance().searchAssets(searchTerm,type,userId,isFuzzy)
    }
}
