/*
 * Pairs a mapped Play Billing price change code with its debug message text.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.delegate

data class SubscriptionPriceChangeResponse(val code: PriceChangeResponseCode, val debugMessage: String)
