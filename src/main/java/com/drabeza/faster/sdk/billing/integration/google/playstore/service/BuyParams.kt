package com.drabeza.faster.sdk.billing.integration.google.playstore.service

/**
 * What to buy, and for which of the customer's game profiles.
 */
data class BuyParams(val sku: String, val profileId: String? = null)
