/*
 * Declares the Retrofit endpoints for the Writers Guide service: adding and removing bookmarks,
 * looking up one asset or a lesson's assets, listing courses, listing a user's bookmarks, search
 * suggestions and asset search. Each method returns an unexecuted Call, which the controller
 * enqueues.
 */
package com.melvivik.writer.lib.wg.net

import com.melvivik.writer.lib.wg.model.PWAsset
import com.melvivik.writer.lib.wg.model.PWBookmarkRequest
import com.melvivik.writer.lib.wg.model.PWCoursesResponse
import com.melvivik.writer.lib.wg.model.PWGuideBaseResponse
import com.melvivik.writer.lib.wg.model.PWLesson
import com.melvivik.writer.lib.wg.model.PWSearchAssetsResponse
import com.melvivik.writer.lib.wg.model.PWSearchSuggestions
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The interface that contains the methods for the Writers Guide api communication via Retrofit
 */
interface ApiWritersGuide
{
    // Every path starts with a slash, so Retrofit resolves it against the host of the base URL and
    // drops any path segment the base URL carries.
    @POST("/api/guide/bookmarks")
    fun addBookmark(@Body request : PWBookmarkRequest): Call<ResponseBody>

    // Retrofit's DELETE annotation does not allow a body, so the generic HTTP annotation with
    // hasBody sends the bookmark request inside a DELETE.
    @HTTP(method = "DELETE", path = "/api/guide/bookmarks", hasBody = true)
    fun removeBookmark(@Body request : PWBookmarkRequest): Call<ResponseBody>

    @GET("/api/guide/assets/{assetId}")
    fun requestAssetById(@Path("assetId") assetId : String, @Query("userId") userId : String): Call<PWAsset>

    @GET("/api/guide/courses/{course}/lessons/{lesson}/assets")
    fun requestAssets (@Path("course") course : String, @Path("lesson") lesson : String, @Query("userId") userId : String): Call<PWLesson>

    @GET("/api/guide/users/{userId}/bookmarks")
    fun requestBookmarks(@Path("userId") userId : String): Call<PWGuideBaseResponse>

    @GET("/api/guide/courses")
    fun requestCourses(): Call<PWCoursesResponse>

    @GET("/api/guide/suggestions")
    fun requestSearchSuggestions(@Query("term") searchTerm : String, @Query("size") size : String, @Query("history") isHistoryEnabled : Boolean): Call<PWSearchSuggestions>

    // Each element of type becomes its own repeated type query parameter.
    @GET("/api/guide/search")
    fun searchAssets(@Query("term") searchTerm : String, @Query("type") type : List<String>, @Query("userId") userId : String, @Query("isFuzzy") isFuzzy : Boolean): Call<PWSearchAssetsResponse>
}
