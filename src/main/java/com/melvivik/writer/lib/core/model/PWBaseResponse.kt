package com.melvivik.writer.lib.core.model

import com.google.gson.annotations.SerializedName

/**
 * The status and error fields that every Writer backend answer may carry.
 */
class PWBaseResponse {
    @SerializedName("status")
    var status: String? = null

    @SerializedName("error")
    var error: String? = null
}
