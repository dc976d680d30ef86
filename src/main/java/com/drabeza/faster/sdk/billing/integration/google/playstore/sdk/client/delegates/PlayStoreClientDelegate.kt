package com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.client.delegates

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

/**
 * Hears what Play answers the client: its setup, purchase updates, consumptions and
 * acknowledgements.
 */
internal interface PlayStoreClientDelegate {
    suspend fun onSuccessfulBillingSetup()
    suspend fun onBillingUnavailable()
    suspend fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
    suspend fun onConsumeResponse(billingResult: BillingResult, purchase: Purchase)
    suspend fun onAcknowledgePurchaseResponse(billingResult: BillingResult, purchase: Purchase)
}
