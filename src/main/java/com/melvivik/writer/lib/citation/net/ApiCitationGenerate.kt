package com.melvivik.writer.lib.citation.net

import com.melvivik.writer.lib.citation.model.generate.GenerateCitationRequest

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.PUT

/**
 * Interface for citation public Api.  <br></br>
 * This interface hold abstract implementations for public endpoints  <br></br>
 */


interface ApiCitationGenerate {

    /**
     * The leading slash makes this path absolute, so Retrofit resolves it from the host root of
     * the base URL. The raw body is parsed by the caller.
     */
    @PUT("/services/sources/citation/format2")
    fun generateCitation(@Body params: GenerateCitationRequest): Call<ResponseBody>



}
