/*
 * Holds the JSON body of a load-content event, with each property serialized under a key taken
 * from EventConst. The app, device, institution and user agent fields default to fixed EventConst
 * values, so callers usually supply only the content-specific ones.
 */
package com.melvivik.writer.base.tool.autobahn

import com.google.gson.annotations.SerializedName
import com.melvivik.writer.base.tool.autobahn.EventConst.KEY_APP_ACTIVITY_AREA_CODE
import com.melvivik.writer.base.tool.autobahn.EventConst.KEY_APP_ID
import com.melvivik.writer.base.tool.autobahn.EventConst.KEY_CONTENT_ID
import com.melvivik.writer.base.tool.autobahn.EventConst.KEY_CONTENT_TYPE
import com.melvivik.writer.base.tool.autobahn.EventConst.KEY_DEVICE_TYPE
import com.melvivik.writer.base.tool.autobahn.EventConst.KEY_DOC_SEQ_ID
import com.melvivik.writer.base.tool.autobahn.EventConst.KEY_INSTITUTION
import com.melvivik.writer.base.tool.autobahn.EventConst.KEY_PAGE_TITLE
import com.melvivik.writer.base.tool.autobahn.EventConst.KEY_USER_AGENT
import com.melvivik.writer.base.tool.autobahn.EventConst.VAL_APP_ID
import com.melvivik.writer.base.tool.autobahn.EventConst.VAL_DEVICE_TYPE
import com.melvivik.writer.base.tool.autobahn.EventConst.VAL_INSTITUTION
import com.melvivik.writer.base.tool.autobahn.EventConst.VAL_USER_AGENT

/**
 * Gson writes every property, defaults included, so an unset contentId or docSeqId goes out as 0
 * and unset strings as empty strings. For example, AutobahnRequest(contentId = 42, pageTitle =
 * "Intro") also sends appId, deviceType, institution and userAgent with their EventConst values.
 */
data class AutobahnRequest(
    @SerializedName(KEY_APP_ACTIVITY_AREA_CODE)
    val appActivityAreaCode: String = "",
    @SerializedName(KEY_APP_ID)
    val appId: String = VAL_APP_ID,
    @SerializedName(KEY_CONTENT_ID)
    val contentId: Int = 0,
    @SerializedName(KEY_CONTENT_TYPE)
    val contentType: String = "",
    @SerializedName(KEY_DEVICE_TYPE)
    val deviceType: String = VAL_DEVICE_TYPE,
    @SerializedName(KEY_DOC_SEQ_ID)
    val docSeqId: Int = 0,
    @SerializedName(KEY_INSTITUTION)
    val institution: String = VAL_INSTITUTION,
    @SerializedName(KEY_PAGE_TITLE)
    val pageTitle: String = "",
    @SerializedName(KEY_USER_AGENT)
    val userAgent: String = VAL_USER_AGENT
)
