/*
 * Error details passed to listeners; both fields stay empty unless a message or HTTP code is
 * known.
 */
package com.melvivik.writer.base.tool.autobahn

import com.google.gson.annotations.SerializedName

data class ErrorResponse(
    @SerializedName("error")
    val error: String = "",
    @SerializedName("status")
    val status: String = ""
)
