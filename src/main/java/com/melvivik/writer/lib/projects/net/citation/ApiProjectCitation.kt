/*
 * Declares the Retrofit endpoints for citation sources: fetching one citation, listing a project's
 * citations, adding one and deleting several. Each returns the raw response body for the
 * controller's callback wrappers to parse.
 */
package com.melvivik.writer.lib.projects.net.citation

import com.melvivik.writer.lib.projects.model.citation.PWAddCitationToProject

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Set of APIs used to communicate with citation project API
 */
interface ApiProjectCitation {

    @GET("/services/sources/citation/{citationId}")
    fun requestSingleCitation(@Path("citationId") citationId: String): Call<ResponseBody>

    @GET("/services/sources/citationList/{projectId}")
    fun requestCitations(@Path("projectId") projectId: String): Call<ResponseBody>

    @POST("/services/sources/citation")
    fun addCitationToProject(@Body data: PWAddCitationToProject): Call<ResponseBody>

    /**
     * citationIds is a single path segment holding several ids that the controller has already
     * joined.
     */
    @DELETE("/services/sources/citation/{citationIds}")
    fun deleteCitations(@Path("citationIds") citationIds: String): Call<ResponseBody>
}
