/*
 * Response body that names one SKU id and its GooglePlayExternalSkuType.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.server.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class RegisterPurchaseResponseBody(
    val skuId: String,
    val type: GooglePlayExternalSkuType
)
