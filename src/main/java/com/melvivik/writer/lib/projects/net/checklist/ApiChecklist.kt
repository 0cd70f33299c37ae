/*
 * Declares the checklist HTTP endpoints for Retrofit, which builds the implementation from the
 * annotations. Each method returns an unexecuted Call<ResponseBody>, so nothing is sent until the
 * caller runs execute or enqueue, and the caller must read and parse the raw body itself. @Path
 * values are substituted into the URL, and @Body arguments are serialized by the converter the
 * Retrofit instance was built with. A single item is removed with a DELETE keyed by user id and
 * item uid, while batch removal goes through a PUT that carries a list of request objects.
 */
package com.melvivik.writer.lib.projects.net.checklist

import com.melvivik.writer.lib.projects.model.checklist.PWAddChecklistCategoryItemRequest
import com.melvivik.writer.lib.projects.model.checklist.PWChecklistCategory
import com.melvivik.writer.lib.projects.model.checklist.PWDeleteChecklistCategoryItemRequest
import com.melvivik.writer.lib.projects.model.checklist.PWUpdateChecklistCategoryItemCompleteRequest
import com.melvivik.writer.lib.projects.model.checklist.PWUpdateChecklistCategoryItemRequest
import com.melvivik.writer.lib.projects.model.checklist.PWUpdateChecklistCategoryItemVisibilityRequest
import com.melvivik.writer.lib.projects.model.checklist.PWUpdateChecklistCategoryName

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * Basic ops for checklist and checklist category item
 */

interface ApiChecklist {
    /**
     * The leading slash makes Retrofit resolve this path against the host of the base URL,
     * dropping any path segment the base URL carries; the same holds for every endpoint here.
     */
    @GET("/services/checklists/summary/{projectId}")
    fun requestChecklist(@Path("projectId") projectId: String): Call<ResponseBody>
    /**
     * The request body is just the list of item identifiers, so the order of the list is the only
     * ordering information sent.
     */
    @PUT("/services/checklists/questionOrder")
    fun orderChecklistCategoryItems(@Body categoryItemList: List<String>): Call<ResponseBody>

    // Update an entire checklist

    @PUT("/services/checklists/questions")
    fun updateChecklistCategory(@Body checklistCategory: PWChecklistCategory): Call<ResponseBody>

    /**
     * Sends only the name change, whereas updateChecklistCategory sends a whole
     * PWChecklistCategory.
     */
    @PUT("/services/checklists/categoryname")
    fun updateChecklistCategoryName(@Body updateChecklistCategoryName: PWUpdateChecklistCategoryName): Call<ResponseBody>


    /**
     * Adds a checklist category item
     */
    @POST("/services/checklists/question")
    fun addChecklistCategoryItem(@Body addChecklistCategoryItemRequest: PWAddChecklistCategoryItemRequest): Call<ResponseBody>

    /**
     * Mark a checklist category item as complete
     */
    @PUT("/services/checklists/questionComplete")
    fun updateChecklistCategoryItemComplete(@Body checklistCategoryItemCompleteRequest: PWUpdateChecklistCategoryItemCompleteRequest): Call<ResponseBody>
    /**
     * Marks a checklist category item as visible or not
     */
    @PUT("/services/checklists/questionShowHide")
    fun updateChecklistCategoryItemVisibility(@Body checklistCategoryItemVisibilityRequest: PWUpdateChecklistCategoryItemVisibilityRequest): Call<ResponseBody>


    /**
     * Update a single checklist category item
     */
    @PUT("/services/checklists/question")
    fun updateChecklistCategoryItem(@Body updateChecklistCategoryItemRequest: PWUpdateChecklistCategoryItemRequest): Call<ResponseBody>

    /**
     * Deletes a single checklist category item of the given user
     */
    @DELETE("/services/checklists/{userId}/questions/{categoryItemUid}")
    fun deleteChecklistCategoryItem(@Path("userId") userId:String, @Path("categoryItemUid") categoryItemUid: String):Call<ResponseBody>

    /**
     * Delete one or more checklist category items
     */
    @PUT("/services/checklists/questionBatch")
    fun deleteChecklistCategoryItems(@Body deleteChecklistCategoryItemRequests: List<PWDeleteChecklistCategoryItemRequest>): Call<ResponseBody>
}
