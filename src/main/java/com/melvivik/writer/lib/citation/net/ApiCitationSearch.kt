/*
 * Declares Retrofit GET calls for citation searches. Each returns the unparsed ResponseBody, which
 * the caller must read and convert.
 */
package com.melvivik.writer.lib.citation.net

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Interface for citation public Api.  <br></br>
 * This interface hold abstract implementations for public endpoints  <br></br>
 *
 */


interface ApiCitationSearch {

    @GET("/services/sources/search")
    fun searchCitation(@Query("srctype") sourceType: String, @Query("query") searchTerm: String, @Query("random") random: String): Call<ResponseBody>

    /**
     * Uses the same path and query keys as searchCitation. Only the parameter name differs, and
     * the URL goes in as the query value.
     */
    @GET("/services/sources/search")
    fun searchCitationWeb(@Query("srctype") sourceType: String, @Query("query") searchURL: String, @Query("random") random: String): Call<ResponseBody>

    /**
     * Each map entry becomes one query parameter. With encoded = true, Retrofit sends keys and
     * values as given, without URL-encoding them.
     */
    @GET("/services/ebsco/search")
    fun searchEBSCO(@QueryMap(encoded = true) params: Map<String, String>): Call<ResponseBody>

}
