/*
 * Holds the details of a Play Store product as read from SkuDetails, with its type checked and
 * mapped to PlayStoreSkuType. The only way to create one is newInstance, which copies every field.
 * It also keeps the raw JSON privately, so toSkuDetails can later rebuild a SkuDetails object
 * wherever the library type is needed.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.model.sku

import com.android.billingclient.api.SkuDetails
import org.json.JSONException

class PlayStoreSku private constructor(
    val sku: String,
    val type: PlayStoreSkuType,

    val price: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String,
    val originalPrice: String,
    val originalPriceAmountMicros: Long,

    val title: String,
    val description: String,

    val subscriptionPeriod: String,
    val freeTrialPeriod: String,
    val introductoryPrice: String,
    val introductoryPriceAmountMicros: Long,
    val introductoryPricePeriod: String,
    val introductoryPriceCycles: Int,

    val iconUrl: String,
    private val originalJson: String
) {
    /**
     * Rebuilds the library object by parsing the kept JSON; the SkuDetails constructor throws
     * JSONException when that text does not parse.
     */
    @Throws(JSONException::class)
    internal fun toSkuDetails() = SkuDetails(originalJson)

    companion object {
        internal fun newInstance(skuDetails: SkuDetails): PlayStoreSku {
            val type = PlayStoreSkuType.from(skuDetails.type)
            // A type string that matches neither the subscription nor the in-app constant makes
            // from return null. The require call then throws IllegalArgumentException naming the
            // bad value, so no instance is ever built with an unknown type.
            require(type != null) { "Invalid sku type ${skuDetails.type}" }

            return PlayStoreSku(
                skuDetails.sku,
                type,
                skuDetails.price,
                skuDetails.priceAmountMicros,
                skuDetails.priceCurrencyCode,
                skuDetails.originalPrice,
                skuDetails.originalPriceAmountMicros,
                skuDetails.title,
                skuDetails.description,
                skuDetails.subscriptionPeriod,
                skuDetails.freeTrialPeriod,
                skuDetails.introductoryPrice,
                skuDetails.introductoryPriceAmountMicros,
                skuDetails.introductoryPricePeriod,
                skuDetails.introductoryPriceCycles,
                skuDetails.iconUrl,
                skuDetails.originalJson
            )
        }
    }
}
