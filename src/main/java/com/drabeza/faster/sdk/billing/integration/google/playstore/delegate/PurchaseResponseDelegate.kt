package com.drabeza.faster.sdk.billing.integration.google.playstore.delegate

import com.drabeza.faster.sdk.billing.integration.google.playstore.model.purchase.PlayStorePurchase

/**
 * Hears how one purchase ends: done (registered and consumed or acknowledged), failed, or pending.
 */
interface PurchaseResponseDelegate {
    suspend fun onPurchaseSuccess(purchase: PlayStorePurchase)
    suspend fun onPurchaseFail(response: PurchaseFailResponse)
    suspend fun onPurchasePending(response: PurchasePendingResponse)
}
