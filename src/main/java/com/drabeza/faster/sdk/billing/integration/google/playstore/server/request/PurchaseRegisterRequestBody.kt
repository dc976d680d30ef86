/*
 * Carries one purchase to the server: platform id, SKU, purchase token and an optional price,
 * serialized by Moshi through a generated adapter.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.server.request

import com.drabeza.faster.sdk.services.http.v2.RequestBody
import com.squareup.moshi.JsonClass
import java.util.UUID

@JsonClass(generateAdapter = true)
data class PurchaseRegisterRequestBody(
    val billingPlatformId: UUID,
    val skuId: String,
    val purchaseToken: String,
    val priceCurrencyCode: String?,
    val priceAmountMicros: Long?
): RequestBody
