/*
 * Outcomes whose names travel as auth_account_status_type strings in result bundles.
 */
package com.dratetia.auth

enum class AuthenticationType {
    LOGIN_SUCCESS,
    LOGIN_FAILURE,
    REFRESH_TOKEN_SUCCESS,
    REFRESH_TOKEN_FAILURE,
    POLICY_ACCEPTED,
    POLICY_DECLINED,
    LOGOUT_SUCCESS,
    LOGOUT_FAILURE,
    POLICY_NOT_AVAILABLE
}
