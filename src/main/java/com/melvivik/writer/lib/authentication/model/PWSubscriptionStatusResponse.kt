/*
 * Holds the JSON of a subscription status check and maps it into a SubscriptionStatus, caching the
 * result in subscriptionStatus for later calls. Unlike the other response models here, it is not
 * Parcelable.
 */
package com.melvivik.writer.lib.authentication.model

import com.google.gson.annotations.Expose

/**
 * This class represents the web response of the subscription status check.
 */
class PWSubscriptionStatusResponse {

    private var subscriptionStatus: SubscriptionStatus? = null

    @Expose private var status: String? = null

    @Expose private var message: String? = null

    @Expose private var error: String? = null

    fun getSubscriptionStatus(): SubscriptionStatus {
        if (subscriptionStatus == null) {
            // ACTIVE only when status is "ok" and message is "Subscription active.", both compared
            // ignoring case. A null status, a null message or any other text gives EXPIRED, and
            // error is never consulted.
            subscriptionStatus = if (status != null && status!!.equals(STATUS_OK, ignoreCase = true)) {
                if (message != null && message!!.equals(MSG_SUBSCRIPTION_ACTIVE, ignoreCase = true)) {
                    SubscriptionStatus.SUBSCRIPTION_STATUS_ACTIVE
                } else {
                    SubscriptionStatus.SUBSCRIPTION_STATUS_EXPIRED
                }
            } else {
                SubscriptionStatus.SUBSCRIPTION_STATUS_EXPIRED
            }
        }

        return if (subscriptionStatus != null) {
            subscriptionStatus!!
        } else {
            SubscriptionStatus.SUBSCRIPTION_STATUS_ACTIVE
        }

    }

    enum class SubscriptionStatus {
        SUBSCRIPTION_STATUS_ACTIVE,
        SUBSCRIPTION_STATUS_EXPIRED
    }

    companion object {

        //  ---------------------------------------
        //  --           RESPONSE KEYS           --
        //  ---------------------------------------

        private const val STATUS_OK = "ok"
        private const val MSG_SUBSCRIPTION_ACTIVE = "Subscription active."
    }
}
