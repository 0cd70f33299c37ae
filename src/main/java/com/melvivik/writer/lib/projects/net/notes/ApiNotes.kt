/*
 * Declares the Retrofit endpoints of the notebook service. Each method returns a Call that has not
 * been run, and the caller enqueues it. Authentication posts form fields to /Launcher with no
 * cookie. Every other call sends the notebook session as the Cookie header, so a session must be
 * obtained first.
 */
package com.melvivik.writer.lib.projects.net.notes

import com.melvivik.writer.lib.projects.model.notes.NoteBase
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

interface ApiNotes {

    @GET("/services/notebook/notebook")
    fun requestNotesList(@Header("Cookie") notebookSession: String): Call<ResponseBody>

    @FormUrlEncoded
    @POST("/Launcher")
    fun authenticateNotes(@FieldMap fields: Map<String/*key*/, String/*value*/>): Call<ResponseBody>

    @POST("/services/notebook/note")
    fun addNote(@Header("Cookie") notebookSession: String,
                @Body note: NoteBase): Call<ResponseBody>

    @PUT("/services/notebook/note")
    fun updateNote(@Header("Cookie") notebookSession: String,
                   @Body note: NoteBase): Call<ResponseBody>

    /**
     * Retrofit substitutes noteId into the path and URL-encodes it by default.
     */
    @DELETE("/services/notebook/note/{note_id}")
    fun deleteNote(@Header("Cookie") notebookSession: String,
                   @Path("note_id") noteId: String): Call<ResponseBody>

    /**
     * The multipart body holds note_id as its own part plus a prebuilt file part, which carries
     * its own form name and filename.
     */
    @Multipart
    @POST("/NotebookAsset")
    fun uploadNoteAsset(@Header("Cookie") notebookSession: String,
                        @Part("note_id") noteId: RequestBody,
                        @Part image: MultipartBody.Part): Call<ResponseBody>

    /**
     * Shares the /NotebookAsset path with uploadNoteAsset; only the form-encoded body differs.
     */
    @FormUrlEncoded
    @POST("/NotebookAsset")
    fun deleteNoteAsset(@Header("Cookie") notebookSession: String,
                        @FieldMap data: HashMap<String, String>): Call<ResponseBody>

}
