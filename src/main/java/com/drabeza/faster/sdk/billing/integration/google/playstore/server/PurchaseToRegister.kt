package com.drabeza.faster.sdk.billing.integration.google.playstore.server

import com.android.billingclient.api.Purchase

/**
 * A paid purchase to register with the Faster server, with its price when Play gave one.
 */
internal data class PurchaseToRegister(
    val playStorePurchase: Purchase,
    val priceCurrencyCode: String? = null,
    val priceAmountMicros: Long? = null
)
