/*
 * Looks the SKU's details up with Play for the given SKU type, and if Play answers with that exact
 * SKU, registers the caller's delegate with the delegate manager under that SKU and launches
 * Play's billing flow. A failed lookup, or an answer without the SKU, goes straight to the
 * delegate as a failure, and no flow is launched. buyInApp and buySubscription differ only in the
 * Play SKU type they pass. Nothing is returned to the caller: every outcome reaches it only
 * through the delegate.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.service

import android.app.Activity
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingFlowParams
import com.drabeza.faster.sdk.billing.client.BillingCustomerProvider
import com.drabeza.faster.sdk.billing.integration.google.playstore.delegate.PlayStoreBillingDelegateManager
import com.drabeza.faster.sdk.billing.integration.google.playstore.delegate.PurchaseFailCode
import com.drabeza.faster.sdk.billing.integration.google.playstore.delegate.PurchaseFailResponse
import com.drabeza.faster.sdk.billing.integration.google.playstore.delegate.PurchaseResponseDelegate
import com.drabeza.faster.sdk.billing.integration.google.playstore.logger.FasterBillingGooglePlayStoreLogger
import com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.client.PlayStoreClient
import com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.extensions.isSuccessful
import com.drabeza.faster.sdk.billing.model.Environment

/**
 * Starts Play's billing flow for a SKU. The outcome comes back through the client's purchase
 * updates and reaches [PurchaseResponseDelegate] through the delegate manager.
 */
internal class BuyService(
    private val client: PlayStoreClient,
    private val delegateManager: PlayStoreBillingDelegateManager,
    private val customerProvider: BillingCustomerProvider,
    private val productId: String,
    private val environment: Environment,
    private val appName: String
) {

    suspend fun buyInApp(activity: Activity, params: BuyParams, delegate: PurchaseResponseDelegate?) =
        buy(BillingClient.SkuType.INAPP, activity, params, delegate)

    suspend fun buySubscription(activity: Activity, params: BuyParams, delegate: PurchaseResponseDelegate?) =
        buy(BillingClient.SkuType.SUBS, activity, params, delegate)

    /**
     * With a null delegate, a failed lookup reaches no one, and the flow still launches when the
     * SKU is found.
     */
    private suspend fun buy(type: String, activity: Activity, params: BuyParams, delegate: PurchaseResponseDelegate?) {
        FasterBillingGooglePlayStoreLogger.debug("Buying ${params.sku} ($type) in $appName, product $productId on $environment")
        // The answer may hold other SKUs or none at all; firstOrNull keeps only an exact id match,
        // so an answer with just other SKUs ends in SKU_NOT_FOUND.
        client.querySkuDetails(type, listOf(params.sku)) { result, details ->
            val skuDetails = details.firstOrNull { it.sku == params.sku }
            when {
                // A failed query passes Play's response code through PurchaseFailCode.from and
                // keeps Play's debug message.
                !result.isSuccessful() -> delegate?.onPurchaseFail(
                    PurchaseFailResponse(PurchaseFailCode.from(result.responseCode), result.debugMessage, params.sku))
                skuDetails == null -> delegate?.onPurchaseFail(
                    PurchaseFailResponse(PurchaseFailCode.SKU_NOT_FOUND, "No $type SKU ${params.sku}", params.sku))
                else -> {
                    // The delegate is registered before the flow launches, so it is already in
                    // place when Play's purchase update comes back.
                    delegate?.let { delegateManager.addPurchaseDelegate(params.sku, it) }
                    val flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails)
                    // Play ties the purchase to the customer and the game profile it is bought for.
                    customerProvider.userId?.let { flowParams.setObfuscatedAccountId(it) }
                    // A null user id or null profile id just leaves that field unset on the flow.
                    params.profileId?.let { flowParams.setObfuscatedProfileId(it) }
                    client.launchBillingFlow(activity, flowParams.build())
                }
            }
        }
    }
}
