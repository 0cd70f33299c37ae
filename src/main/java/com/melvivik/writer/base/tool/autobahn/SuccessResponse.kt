/*
 * Body of a successful push; status stays empty when the reply omits it.
 */
package com.melvivik.writer.base.tool.autobahn

import com.google.gson.annotations.SerializedName

data class SuccessResponse(
    @SerializedName("status")
    val status: String = ""
)
