/*
 * Maps the billing library's product type strings to two enum values; from returns null for any
 * string matching neither.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.model.sku

import com.android.billingclient.api.BillingClient

enum class PlayStoreSkuType(internal val playStoreType: String) {
    SUBSCRIPTION(BillingClient.SkuType.SUBS), INAPP(BillingClient.SkuType.INAPP);

    companion object {
        fun from(playStoreType: String) =
            PlayStoreSkuType.values().firstOrNull { it.playStoreType == playStoreType }
    }
}
