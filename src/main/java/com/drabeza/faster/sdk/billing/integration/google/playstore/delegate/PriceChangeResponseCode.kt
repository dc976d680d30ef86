package com.drabeza.faster.sdk.billing.integration.google.playstore.delegate

import com.android.billingclient.api.BillingClient.BillingResponseCode

/**
 * Declaration order differs from the numeric codes (OK is first, SERVICE_TIMEOUT is -3), so
 * ordinal is not the code.
 */
enum class PriceChangeResponseCode {
    OK, // Transaction has been completed successfully.
    SKU_NOT_FOUND,
    SERVICE_TIMEOUT,
    FEATURE_NOT_SUPPORTED,
    SERVICE_DISCONNECTED,

    USER_CANCELED,
    /**
     * Network connection is down.
     */
    SERVICE_UNAVAILABLE,

    /**
     * In-app-billing is unavailable for some reason.
     */
    BILLING_UNAVAILABLE,

    /**
     * The requested [com.android.billingclient.api.SkuDetails] is not available for purchase.
     */
    ITEM_UNAVAILABLE,

    /**
     * Internal developer error. Likely causes are: improper use of the API, improper configuration
     * of the application, or missing permissions to use `IN_APP_BILLING` in AndroidManifest.xml.
     */
    DEVELOPER_ERROR,

    /**
     * Fatal error during the API action.
     */
    ERROR,

    ITEM_ALREADY_OWNED,

    ITEM_NOT_OWNED;

    companion object {
        /**
         * Accepts only -3 through 8, for example from(5) returns DEVELOPER_ERROR.
         */
        fun from(responseCode: Int): PriceChangeResponseCode {
            return when (responseCode) {
                BillingResponseCode.SERVICE_TIMEOUT -> SERVICE_TIMEOUT
                BillingResponseCode.FEATURE_NOT_SUPPORTED -> FEATURE_NOT_SUPPORTED
                BillingResponseCode.SERVICE_DISCONNECTED -> SERVICE_DISCONNECTED
                BillingResponseCode.OK -> OK
                BillingResponseCode.USER_CANCELED -> USER_CANCELED
                BillingResponseCode.SERVICE_UNAVAILABLE -> SERVICE_UNAVAILABLE
                BillingResponseCode.BILLING_UNAVAILABLE -> BILLING_UNAVAILABLE
                BillingResponseCode.ITEM_UNAVAILABLE -> ITEM_UNAVAILABLE
                BillingResponseCode.DEVELOPER_ERROR -> DEVELOPER_ERROR
                BillingResponseCode.ERROR -> ERROR
                BillingResponseCode.ITEM_ALREADY_OWNED -> ITEM_ALREADY_OWNED
                BillingResponseCode.ITEM_NOT_OWNED -> ITEM_NOT_OWNED
                else -> {
                    // Any other value throws; there is no fallback constant.
                    throw IllegalArgumentException("Unexpected response code $responseCode")
                }
            }
        }
    }
}
