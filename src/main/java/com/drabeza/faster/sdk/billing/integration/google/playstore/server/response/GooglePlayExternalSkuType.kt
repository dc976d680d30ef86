package com.drabeza.faster.sdk.billing.integration.google.playstore.server.response

import com.drabeza.faster.sdk.billing.integration.google.playstore.model.sku.SkuType

/**
 * The SKU types the Faster server answers for Google Play SKUs, with the SDK's type for each.
 */
enum class GooglePlayExternalSkuType(val skuType: SkuType) {
    IN_APP_CONSUMABLE(SkuType.IN_APP_CONSUMABLE),
    IN_APP_NON_CONSUMABLE(SkuType.IN_APP_NON_CONSUMABLE),
    SUBSCRIPTION(SkuType.SUBSCRIPTION)
}
