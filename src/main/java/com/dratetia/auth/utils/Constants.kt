/*
 * Shared constants for the authentication code: integer codes for screens and for message or
 * result outcomes, string tags for dialog fragments, request parameter names, and fixed text
 * values such as country names and the dialing prefix.
 */
package com.dratetia.auth.utils

object Constants {
    /**
     * Sits outside both numbered ranges below, so it cannot collide with a screen code (1 to 12)
     * or a message code (100 to 128).
     */
    const val MSG_NONE = -1
    const val SCREEN_LOGIN = 1
    const val SCREEN_CREATE_ACCOUNT = 2
    const val SCREEN_SIGN_IN_HELP = 3
    const val SCREEN_NUMBER_VERIFICATION_CODE = 4
    const val SCREEN_PASSWORD_RESET = 5
    const val SCREEN_LOGIN_SUCCESS = 6
    const val SCREEN_VERIFICATION_CODE_SUCCESS = 7
    const val SCREEN_EMAIL_PASSWORD_RESET_SUCCESS = 8
    const val SCREEN_VERIFICATION_CODE_FAILURE = 9
    const val SCREEN_ACCOUNT_LIST = 10
    const val SCREEN_ADD_MOBILE_NUMBER = 11
    const val SCREEN_EULA_POLICY = 12
    /**
     * Message codes run without gaps from 100 to 128; a new one needs a value not already taken
     * here, or two outcomes become indistinguishable.
     */
    const val MSG_EMAIL_AVAILABLE = 100
    const val MSG_EMAIL_INVALID = 101
    const val MSG_EMAIL_NOT_FOUND = 102
    const val MSG_MOBILE_NUMBER_NOT_FOUND = 103
    const val MSG_LOGIN_AUTHENTICATION_FAILED = 104
    const val MSG_LOGIN_SUCCESS = 105
    const val MSG_ACCOUNT_CREATED = 106
    const val MSG_PHONE_NUMBER_INVALID = 107
    const val MSG_INVALID_VERIFICATION_CODE = 108
    const val MSG_USER_ON_OFFLINE = 109
    const val MSG_SENT_PASSWORD_RESET_EMAIL_SUCCESS = 110
    const val MSG_ACCOUNT_CREATED_FAILURE = 111
    const val MSG_EMAIL_DUPLICATE = 112
    const val MSG_SERVICE_ERROR = 113
    const val MSG_USERNAME_DUPLICATE = 114
    const val MSG_USERNAME_AVAILABLE = 115
    const val MSG_TERMS_AND_POLICY_LOADED = 116
    const val MSG_TERMS_AND_POLICY_CLOSE = 117
    const val MSG_RESET_PASSWORD_SUCCESSFUL = 118
    const val MSG_RESET_PASSWORD_FAILED = 119
    const val MSG_ACCEPT_POLICY_FAILED = 120
    const val MSG_LOGIN_NOT_FOUND = 121
    const val MSG_LOGIN_FAILED = 122
    const val MSG_SEND_VERIFICATION_CODE_SUCCESS = 123
    const val MSG_ADD_MOBILE_NUMBER_CODE_SUCCESS = 124
    const val MSG_SIGN_IN_HELP_BACK = 125
    const val MSG_DECLINE_POLICY = 126
    const val MSG_RESEND_VERIFICATION_CODE_SUCCESS = 127
    const val MSG_LOGIN_ACCOUNT_LOCKED = 128

    // Dialog Tags
    const val TAG_OFFLINE_DIALOG = "offline_dialog"
    /**
     * Passed as the tag to showDialog, which first removes any fragment already shown under the
     * same tag, so each dialog needs its own distinct tag value.
     */
    const val TAG_DECLINE_EULA_POLICY_DIALOG = "decline_eula_policy"
    const val TAG_DUPLICATE_EMAIL_DIALOG = "duplicate_email"

    const val PARAM_GRANT_TYPE = "grant_type"
    const val PARAM_CLIENT_ID = "client_id"
    const val PARAM_REFRESH = "refresh"
    const val PARAM_USER_NAME = "username"
    const val PARAM_PASSWORD = "password"
    const val PARAM_IS_MOBILE = "isMobile"
    const val TAG = "SignInHelpFragment"
    const val CONNECTION_ERROR = "Connection Error"
    const val REST_URL_SPLIT = "reset-pw/"
    const val US = "United States"
    const val CANADA = "Canada"
    /**
     * formatUSNumber drops the plus sign with substring(1) and treats a leading 1 digit as this
     * prefix.
     */
    const val COUNTRY_CODE = "+1"
}
