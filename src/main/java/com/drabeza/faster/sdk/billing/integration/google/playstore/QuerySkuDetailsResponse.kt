package com.drabeza.faster.sdk.billing.integration.google.playstore

import com.android.billingclient.api.BillingResult
import com.drabeza.faster.sdk.billing.integration.google.playstore.model.sku.PlayStoreSku

/**
 * Play's answer to a SKU query: its result and the SKUs it found, which may be fewer than asked.
 */
class QuerySkuDetailsResponse(
    val billingResult: BillingResult,
    val skus: List<PlayStoreSku>
)
