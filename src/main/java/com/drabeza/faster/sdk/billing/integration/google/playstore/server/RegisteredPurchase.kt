package com.drabeza.faster.sdk.billing.integration.google.playstore.server

import com.android.billingclient.api.Purchase
import com.drabeza.faster.sdk.billing.integration.google.playstore.model.sku.SkuType
import com.drabeza.faster.sdk.billing.model.EntityKey
import java.util.UUID

/**
 * A purchase the Faster server registered: its key there and the type the server gives its SKU.
 */
internal data class RegisteredPurchase(
    val key: EntityKey<UUID>,
    val skuType: SkuType,
    val playStorePurchase: Purchase
)
