/*
 * Queries Play for the details of SKUs of one type and hands the caller Play's result together
 * with every returned detail wrapped as a PlayStoreSku. The in-app and subscription entry points
 * differ only in the Play SKU type, and with a null delegate the answer is dropped.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.service

import com.android.billingclient.api.BillingClient
import com.drabeza.faster.sdk.billing.integration.google.playstore.QuerySkuDetailsResponse
import com.drabeza.faster.sdk.billing.integration.google.playstore.model.sku.PlayStoreSku
import com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.client.PlayStoreClient

/**
 * Asks Play for the details of in-app and subscription SKUs.
 */
internal class SkuService(private val client: PlayStoreClient) {

    suspend fun fetchInAppSkus(skus: List<String>, delegate: (suspend (QuerySkuDetailsResponse) -> Unit)?) =
        fetch(BillingClient.SkuType.INAPP, skus, delegate)

    suspend fun fetchSubscriptionSkus(skus: List<String>, delegate: (suspend (QuerySkuDetailsResponse) -> Unit)?) =
        fetch(BillingClient.SkuType.SUBS, skus, delegate)

    private suspend fun fetch(type: String, skus: List<String>, delegate: (suspend (QuerySkuDetailsResponse) -> Unit)?) {
        // Play's result is passed on unchanged even on failure, so callers check billingResult
        // themselves.
        client.querySkuDetails(type, skus) { result, details ->
            delegate?.invoke(QuerySkuDetailsResponse(result, details.map { PlayStoreSku.newInstance(it) }))
        }
    }
}
