package com.drabeza.faster.sdk.billing.integration.google.playstore.delegate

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
                -3 -> SERVICE_TIMEOUT
                -2 -> FEATURE_NOT_SUPPORTED
                -1 -> SERVICE_DISCONNECTED
                0 -> OK
                1 -> USER_CANCELED
                2 -> SERVICE_UNAVAILABLE
                3 -> BILLING_UNAVAILABLE
                4 -> ITEM_UNAVAILABLE
                5 -> DEVELOPER_ERROR
                6 -> ERROR
                7 -> ITEM_ALREADY_OWNED
                8 -> ITEM_NOT_OWNED
                else -> {
                    // Any other value throws; there is no fallback constant.
                    throw IllegalArgumentException("Unexpected response code $responseCode")
                }
            }
        }
    }
}
