/*
 * Declares the single Retrofit POST call that sends a load-content event and returns its status
 * body.
 */
package com.melvivik.writer.base.tool.autobahn

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.POST

internal interface ApiAutobahn {

    @POST("/services/pla/userloadscontentCSG")
    fun pushUserLoadContentEvent(@Body request: AutobahnRequest): Call<SuccessResponse>

}
