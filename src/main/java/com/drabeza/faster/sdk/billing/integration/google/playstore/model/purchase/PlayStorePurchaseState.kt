package com.drabeza.faster.sdk.billing.integration.google.playstore.model.purchase

import com.android.billingclient.api.Purchase

/**
 * Any state code but purchased or pending, unspecified included, maps to UNSPECIFIED_STATE instead
 * of throwing.
 */
enum class PlayStorePurchaseState {
    UNSPECIFIED_STATE, PURCHASED, PENDING;

    companion object {
        internal fun from(purchaseState: Int) = when(purchaseState) {
            Purchase.PurchaseState.PURCHASED -> PURCHASED
            Purchase.PurchaseState.PENDING -> PENDING
            else -> UNSPECIFIED_STATE
        }
    }
}
