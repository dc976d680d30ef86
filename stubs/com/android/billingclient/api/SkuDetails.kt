/*
 * Part of the Play Billing Library stand-in (com.android.billingclient.api): a SKU's details,
 * read from Play's JSON for it.
 */
package com.android.billingclient.api

import org.json.JSONObject

/**
 * Two details made from the same JSON are not equal in this stub, unlike the Play Billing
 * Library's SkuDetails, whose equals and hashCode compare that JSON.
 */
class SkuDetails(val originalJson: String) {
    private val json = JSONObject(originalJson)

    val sku: String get() = json.optString("productId")
    val type: String get() = json.optString("type")
    val price: String get() = json.optString("price")
    val priceAmountMicros: Long get() = json.optLong("price_amount_micros")
    val priceCurrencyCode: String get() = json.optString("price_currency_code")
    val originalPrice: String get() = json.optString("original_price", price)
    val originalPriceAmountMicros: Long get() = json.optLong("original_price_micros", priceAmountMicros)
    val title: String get() = json.optString("title")
    val description: String get() = json.optString("description")
    val subscriptionPeriod: String get() = json.optString("subscriptionPeriod")
    val freeTrialPeriod: String get() = json.optString("freeTrialPeriod")
    val introductoryPrice: String get() = json.optString("introductoryPrice")
    val introductoryPriceAmountMicros: Long get() = json.optLong("introductoryPriceAmountMicros")
    val introductoryPricePeriod: String get() = json.optString("introductoryPricePeriod")
    val introductoryPriceCycles: Int get() = json.optInt("introductoryPriceCycles")
    val iconUrl: String get() = json.optString("iconUrl")
}
