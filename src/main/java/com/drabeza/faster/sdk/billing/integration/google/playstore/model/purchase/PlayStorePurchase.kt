/*
 * Turns a purchase into an immutable model with a mapped state and an optional cache key. The
 * constructor is private, so instances come only from the two internal factories. One reads a live
 * billing-library Purchase. The other reads a CachedPurchase: it first converts the record to a
 * billing-library purchase and then copies its fields across.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.model.purchase

import com.android.billingclient.api.Purchase
import com.drabeza.faster.sdk.billing.integration.google.playstore.localdb.purchase.CachedPurchase
import com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.extensions.getSku
import com.drabeza.faster.sdk.billing.model.EntityKey
import java.util.UUID

class PlayStorePurchase private constructor(
    val purchaseKey: EntityKey<UUID>?,
    val developerPayload: String?,
    val orderId: String?,
    val packageName: String,
    val purchaseState: PlayStorePurchaseState,
    val purchaseTime: Long,
    val purchaseToken: String,
    val sku: String,
    val isAutoRenewing: Boolean,
    val isAcknowledged: Boolean
) {
    companion object {
        /**
         * A purchase read straight from the billing library has no cache record yet, so its key is
         * null.
         */
        internal fun newInstance(purchase: Purchase) =
            PlayStorePurchase(
                null,
                purchase.developerPayload,
                purchase.orderId,
                purchase.packageName,
                PlayStorePurchaseState.from(purchase.purchaseState),
                purchase.purchaseTime,
                purchase.purchaseToken,
                purchase.getSku(),
                purchase.isAutoRenewing,
                purchase.isAcknowledged
            )

        internal fun newInstance(cachedPurchase: CachedPurchase): PlayStorePurchase {
            val purchase = cachedPurchase.toPlayStoreBillingPurchase()

            // The key is built from the cached product id, environment and id. The acknowledged
            // value comes from the cached flag rather than from the converted purchase, so the
            // stored flag wins over whatever that purchase reports.
            return PlayStorePurchase(
                EntityKey(cachedPurchase.productId, cachedPurchase.environment, cachedPurchase.id),
                purchase.developerPayload,
                purchase.orderId,
                purchase.packageName,
                PlayStorePurchaseState.from(purchase.purchaseState),
                purchase.purchaseTime,
                purchase.purchaseToken,
                purchase.getSku(),
                purchase.isAutoRenewing,
                cachedPurchase.acknowledged
            )
        }
    }
}
