/*
 * Turns a Play Billing response code into the reason carried by a purchase fail response. The from
 * function only maps codes Play sends, so it never yields SKU_NOT_FOUND.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.delegate

import com.android.billingclient.api.BillingClient.BillingResponseCode

/**
 * Why a purchase failed: Play's response code, or SKU_NOT_FOUND when Play doesn't sell the SKU.
 */
enum class PurchaseFailCode {
    SERVICE_TIMEOUT,
    FEATURE_NOT_SUPPORTED,
    SERVICE_DISCONNECTED,
    USER_CANCELED,
    SERVICE_UNAVAILABLE,
    BILLING_UNAVAILABLE,
    ITEM_UNAVAILABLE,
    DEVELOPER_ERROR,
    ERROR,
    ITEM_ALREADY_OWNED,
    ITEM_NOT_OWNED,
    /**
     * Only callers set this value, because no response code maps to it.
     */
    SKU_NOT_FOUND;

    companion object {
        /**
         * A code that names no failure, OK included, maps to ERROR.
         */
        fun from(responseCode: Int): PurchaseFailCode = when (responseCode) {
            // For example, USER_CANCELED maps to USER_CANCELED. OK, an unknown code and Play's own
            // ERROR code all fall to the else branch and give ERROR.
            BillingResponseCode.SERVICE_TIMEOUT -> SERVICE_TIMEOUT
            BillingResponseCode.FEATURE_NOT_SUPPORTED -> FEATURE_NOT_SUPPORTED
            BillingResponseCode.SERVICE_DISCONNECTED -> SERVICE_DISCONNECTED
            BillingResponseCode.USER_CANCELED -> USER_CANCELED
            BillingResponseCode.SERVICE_UNAVAILABLE -> SERVICE_UNAVAILABLE
            BillingResponseCode.BILLING_UNAVAILABLE -> BILLING_UNAVAILABLE
            BillingResponseCode.ITEM_UNAVAILABLE -> ITEM_UNAVAILABLE
            BillingResponseCode.DEVELOPER_ERROR -> DEVELOPER_ERROR
            BillingResponseCode.ITEM_ALREADY_OWNED -> ITEM_ALREADY_OWNED
            BillingResponseCode.ITEM_NOT_OWNED -> ITEM_NOT_OWNED
            else -> ERROR
        }
    }
}
