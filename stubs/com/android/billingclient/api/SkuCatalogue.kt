/*
 * Part of the Play Billing Library stand-in (com.android.billingclient.api): the SKUs its Play
 * Store sells, with their prices. The Faster server stand-in reads the SKU types from here too.
 */
package com.android.billingclient.api

import org.json.JSONObject

object SkuCatalogue {

    /** One SKU on sale: Play's type ("inapp" or "subs") and, for in-app items, whether it is consumed. */
    class Entry(
        val sku: String,
        val type: String,
        val consumable: Boolean,
        val title: String,
        val priceAmountMicros: Long,
        val subscriptionPeriod: String = ""
    ) {
        /** The Faster server's type names for this SKU. */
        val serverType: String
            get() = when {
                type == BillingClient.SkuType.SUBS -> "SUBSCRIPTION"
                consumable -> "IN_APP_CONSUMABLE"
                else -> "IN_APP_NON_CONSUMABLE"
            }

        fun toJson(): String = JSONObject()
            .put("productId", sku)
            .put("type", type)
            .put("title", title)
            .put("description", "$title for the game")
            .put("price", "US$" + "%.2f".format(java.util.Locale.US, priceAmountMicros / 1_000_000.0))
            .put("price_amount_micros", priceAmountMicros)
            .put("price_currency_code", "USD")
            .put("subscriptionPeriod", subscriptionPeriod)
            .toString()
    }

    val entries = listOf(
        Entry("gems_100", BillingClient.SkuType.INAPP, true, "100 gems", 990_000),
        Entry("gems_500", BillingClient.SkuType.INAPP, true, "500 gems", 3_990_000),
        Entry("remove_ads", BillingClient.SkuType.INAPP, false, "No ads", 2_990_000),
        Entry("vip_monthly", BillingClient.SkuType.SUBS, false, "VIP pass", 4_990_000, "P1M")
    )

    fun find(sku: String): Entry? = entries.firstOrNull { it.sku == sku }
}
