/*
 * Holds a failed purchase's code, Play's debug message and its SKU.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.delegate

data class PurchaseFailResponse(val code: PurchaseFailCode, val debugMessage: String, val sku: String)
