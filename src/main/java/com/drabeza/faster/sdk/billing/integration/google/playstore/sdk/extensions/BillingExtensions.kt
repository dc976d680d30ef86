package com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.extensions

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase

internal fun BillingResult.isSuccessful(): Boolean = responseCode == BillingClient.BillingResponseCode.OK

/**
 * The SKU a purchase is for; each purchase made through this SDK holds exactly one.
 */
internal fun Purchase.getSku(): String = skus.first()

internal fun Purchase.isPurchased(): Boolean = purchaseState == Purchase.PurchaseState.PURCHASED
