/*
 * Holds the JSON key names used by AutobahnRequest and the fixed default values it sends for
 * institution, user agent, app id and device type.
 */
package com.melvivik.writer.base.tool.autobahn

internal object EventConst {
    internal const val KEY_CONTENT_ID = "contentId"
    internal const val KEY_PAGE_TITLE = "pageTitle"
    internal const val KEY_CONTENT_TYPE = "contentType"
    internal const val KEY_DOC_SEQ_ID = "docSeqId"
    internal const val KEY_APP_ID = "appId"
    internal const val KEY_USER_AGENT = "userAgent"
    internal const val KEY_DEVICE_TYPE = "deviceType"
    internal const val KEY_APP_ACTIVITY_AREA_CODE = "appActivityAreaCode"
    internal const val KEY_INSTITUTION = "institution"
    /**
     * The VAL_ constants are request defaults; userAgent and deviceType both default to the same
     * value.
     */
    internal const val VAL_INSTITUTION = "Organization"
    internal const val VAL_USER_AGENT = "Mobile"
    internal const val VAL_APP_ID = "MobileApp"
    internal const val VAL_DEVICE_TYPE = "Mobile"
}
