/*
 * Pairs a paid purchase that isn't finished with the reason it is still pending.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.delegate

import com.drabeza.faster.sdk.billing.integration.google.playstore.model.purchase.PlayStorePurchase

data class PurchasePendingResponse(val reason: PurchasePendingReason, val purchase: PlayStorePurchase)
