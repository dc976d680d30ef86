package com.drabeza.faster.sdk.billing.integration.google.playstore.delegate

/**
 * Why a paid purchase is not finished yet: the server refused the customer, or registering failed.
 */
enum class PurchasePendingReason {
    UNAUTHORIZED, INTERNAL_ERROR
}
