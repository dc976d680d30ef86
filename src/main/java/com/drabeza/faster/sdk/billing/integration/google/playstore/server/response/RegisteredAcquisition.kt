package com.drabeza.faster.sdk.billing.integration.google.playstore.server.response

import com.drabeza.faster.sdk.billing.model.EntityKey
import com.squareup.moshi.JsonClass
import java.util.UUID

/**
 * Class representing a registered acquisition.
 * This should typically be a saved Google PlayStore purchase.
 */
@JsonClass(generateAdapter = true)
data class RegisteredAcquisition(
    val key: EntityKey<UUID>,
    val skuId: String,
    val type: GooglePlayExternalSkuType,
    val purchaseToken: String,
)
