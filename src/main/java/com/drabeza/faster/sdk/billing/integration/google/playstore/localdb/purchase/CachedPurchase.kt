/*
 * Defines the Room row for a registered purchase, keyed by purchase token, so saving the same
 * token again replaces the row. It is built from a server-registered purchase, and it can rebuild
 * a Play Billing Purchase from the stored JSON and signature.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.localdb.purchase

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.android.billingclient.api.Purchase
import com.drabeza.faster.sdk.billing.integration.google.playstore.model.sku.SkuType
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.RegisteredPurchase
import com.drabeza.faster.sdk.billing.model.Environment
import java.util.UUID

/**
 * A purchase the Faster server registered, kept with Play's JSON and signature for it, and
 * whether it has been consumed or acknowledged.
 */
@Entity(tableName = "play_store_purchase")
data class CachedPurchase(
    @PrimaryKey
    @ColumnInfo(name = "purchase_token") val purchaseToken: String,
    @ColumnInfo(name = "sku_type") val skuType: SkuType,
    @ColumnInfo(name = "signature") val signature: String,
    @ColumnInfo(name = "original_json") val originalJson: String,
    @ColumnInfo(name = "acknowledged") val acknowledged: Boolean,
    @ColumnInfo(name = "product_id") val productId: String,
    @ColumnInfo(name = "environment") val environment: Environment,
    @ColumnInfo(name = "purchase_id") val id: UUID
) {
    /**
     * Every field of the rebuilt Purchase is read back from the stored original JSON, not from the
     * other columns.
     */
    fun toPlayStoreBillingPurchase() = Purchase(originalJson, signature)

    companion object {
        // A newly registered purchase is always stored as not acknowledged. Product id,
        // environment and id come from the server's key.
        internal fun from(registeredPurchase: RegisteredPurchase) = with(registeredPurchase) {
            // The arguments are positional, so they must keep the constructor's order. Putting
            // signature and originalJson in each other's place would still compile.
            CachedPurchase(
                playStorePurchase.purchaseToken,
                skuType,
                playStorePurchase.signature,
                playStorePurchase.originalJson,
                false,
                key.productId,
                key.environment,
                key.id
            )
        }
    }
}
