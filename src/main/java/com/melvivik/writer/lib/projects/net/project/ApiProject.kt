/*
 * Declares the Retrofit endpoints for creating, reading, updating, deleting, archiving and
 * unarchiving projects. Each one returns a Call<ResponseBody>, so the raw body is handed unparsed
 * to whatever callback gets enqueued. Path parameters fill the {projectId} and {revisionId}
 * placeholders, and query parameters append timeStamp to the URL.
 */
package com.melvivik.writer.lib.projects.net.project

import com.melvivik.writer.lib.projects.model.project.PWProject

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ApiProject {

    @PUT("/services/projects/archive/{projectId}")
    fun archiveProject(@Path(value = "projectId") id: String?): Call<ResponseBody>

    @POST("/services/projects")
    fun createProject(
            @Body projects: PWProject?
    ): Call<ResponseBody>

    /**
     * Deleting needs both the project ID and a revision ID, filled into the path in that order.
     */
    @DELETE("/services/projects/{projectId}/{revisionId}")
    fun deleteProject(@Path(value = "projectId") id: String?, @Path(value = "revisionId") revisionId: String?): Call<ResponseBody>

    @GET("/services/projects/{projectId}")
    fun requestProjectDetails(@Path(value = "projectId") id: String?, @Query(value = "timeStamp") timeStamp: String?): Call<ResponseBody>

    /**
     * Retrofit leaves a null timeStamp out of the query string.
     */
    @GET("/services/projects/list")
    fun requestProjects(@Query(value = "timeStamp") timeStamp: String?): Call<ResponseBody>

    @GET("/services/projects/summaryList")
    fun requestProjectsSummary(@Query(value = "timeStamp") timeStamp: String?): Call<ResponseBody>

    @PUT("/services/projects/unarchive/{projectId}")
    fun unarchiveProject(@Path(value = "projectId") id: String?): Call<ResponseBody>

    @PUT("/services/projects/{projectId}")
    fun updateProject(@Path(value = "projectId") id: String?, @Body projects: PWProject?): Call<ResponseBody>
}
