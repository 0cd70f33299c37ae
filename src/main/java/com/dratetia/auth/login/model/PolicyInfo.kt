/*
 * Wraps a list of policy entries in a single object.
 */
package com.dratetia.auth.login.model

data class PolicyInfo(
    val policyId: List<PolicyId>
)
