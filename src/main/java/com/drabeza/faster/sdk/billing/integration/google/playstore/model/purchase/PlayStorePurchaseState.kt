package com.drabeza.faster.sdk.billing.integration.google.playstore.model.purchase

/**
 * Any state code other than 1 or 2, including 0, maps to UNSPECIFIED_STATE instead of throwing.
 */
enum class PlayStorePurchaseState {
    UNSPECIFIED_STATE, PURCHASED, PENDING;

    companion object {
        // Play Billing purchase state codes: 1 = purchased, 2 = pending
        internal fun from(purchaseState: Int) = when(purchaseState) {
            1 -> PURCHASED
            2 -> PENDING
            else -> UNSPECIFIED_STATE
        }
    }
}
