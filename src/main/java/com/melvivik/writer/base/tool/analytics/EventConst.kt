/*
 * Holds fixed string values for analytics events, grouped by feature: shared status words,
 * formats, database and environment names, and shortcut, sign-in, sort, attachment and search
 * labels. All are compile-time constants, so callers inline the text; renaming a constant leaves
 * what is sent unchanged, but editing a value changes it everywhere.
 */
package com.melvivik.writer.base.tool.analytics

object EventConst {

    // COMMON

    const val STATUS_SUCCESS = "success"
    const val STATUS_FAILURE = "failure"
    const val STATUS_TRUE = "true"
    const val STATUS_FALSE = "false"
    const val STATUS_ENABLE = "enable"
    const val STATUS_DISABLE = "disable"
    const val DUMMY_USER_ID = "00000000"
    /**
     * In standard Java date-pattern letters these give a month/day/four-digit-year date and a
     * 12-hour time with an AM/PM marker, for example 02:05 PM.
     */
    const val DATE_FORMAT = "MM/dd/yyyy"
    /**
     * RESPONSE_STATUS_SUCCESS and RESPONSE_STATUS_FAIL repeat the STATUS_SUCCESS and
     * STATUS_FAILURE strings, so either pair yields the same text.
     */
    const val RESPONSE_STATUS_SUCCESS = "success"
    const val RESPONSE_STATUS_FAIL = "failure"
    const val DATABASE_SUB_TYPE_CHAPTER = "chapter"
    const val DATABASE_SUB_TYPE_MUSICAL_RECORDING = "musicalRecording"
    const val DATABASE_CROSS_REF = "CrossRef"
    const val DATABASE_WORLD_CAT = "WorldCat"
    const val DATABASE_WORLD_CAT_OR_CROSS_REF = "WorldCat/CrossRef"
    const val DATABASE_EBSCO = "Ebsco"
    const val DELIVERY_TYPE_MOBILE_APP = "Mobile App"
    const val TIME_FORMAT = "hh:mm a"

    const val ENVIRONMENT_DEV = "development"
    const val ENVIRONMENT_CERT = "staging"
    const val ENVIRONMENT_STAGING = "pre_production"

    // APP SHORTCUTS

    const val APP_SHORTCUTS_PROJECTS = "projects"
    const val APP_SHORTCUTS_SOURCES = "sources"
    const val APP_SHORTCUTS_BARCODE_SCANNER = "scan barcode"
    const val APP_SHORTCUTS_NOTEBOOK = "notebook"

    // SIGN-IN
    const val SIGN_IN_STATUS_INVALID_PASSCODE = "invalid passcode"
    const val SIGN_IN_STATUS_FORCE_UPDATE = "force update"
    const val SIGN_IN_STATUS_SUBSCRIPTION_EXPIRED = "subscription expired"

    // AUTHENTICATION VERIFICATION

    const val AUTH_VERIFICATION_FORCE_UPDATE = "force update"
    const val AUTH_VERIFICATION_SUBSCRIPTION_EXPIRED = "subscription expired"

    // PROJECT LIST SORTING

    const val PROJECT_LIST_SORT_BY_PROJECT_NAME_ASC = "project name asc"
    const val PROJECT_LIST_SORT_BY_PROJECT_NAME_DESC = "project name desc"
    const val PROJECT_LIST_SORT_BY_DATE_CREATED_ASC = "date created asc"
    const val PROJECT_LIST_SORT_BY_DATE_CREATED_DESC = "date created desc"
    const val PROJECT_LIST_SORT_BY_DUE_DATE_ASC = "due date asc"
    const val PROJECT_LIST_SORT_BY_DUE_DATE_DESC = "due date desc"

    // ATTACHMENT

    const val ATTACHMENT_TYPE_AUDIO = "audio"
    const val ATTACHMENT_TYPE_VIDEO = "video"
    const val ATTACHMENT_TYPE_IMAGE = "image"
    const val ATTACHMENT_TYPE_CLIPPING = "clipping"
    const val ATTACHMENT_TYPE_UNKNOWN = "unknown"

    // SOURCE SEARCH

    const val SEARCH_TYPE_ADVANCE = "advance"
    const val SEARCH_TYPE_BASIC = "basic"
    const val SEARCH_SUB_TYPE_BOOK = "book"
    const val SEARCH_SUB_TYPE_JOURNAL = "journal"
    const val SEARCH_SUB_TYPE_WEBSITE = "website"

    // SOURCE SORTING

    const val SORT_TYPE_TITLE = "title"
    const val SORT_TYPE_RELEVANCE = "relevance"
}
