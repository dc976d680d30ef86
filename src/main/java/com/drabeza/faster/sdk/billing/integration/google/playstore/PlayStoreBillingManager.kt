/*
 * Connects the SDK to Google Play Billing. It creates one PlayStoreClient with itself as the
 * client's delegate, and shares that client with the services that handle purchases, SKU lookups
 * and buying. The public methods pass straight through to those services. Results from the client
 * come back through the PlayStoreClientDelegate overrides at the bottom, which report to
 * delegateManager and send successful results on to PurchaseService. A successful billing setup
 * also starts a purchase restore.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.drabeza.faster.sdk.billing.client.BillingCustomerProvider
import com.drabeza.faster.sdk.billing.integration.google.playstore.delegate.PlayStoreBillingDelegateManager
import com.drabeza.faster.sdk.billing.integration.google.playstore.delegate.PurchaseResponseDelegate
import com.drabeza.faster.sdk.billing.integration.google.playstore.localdb.PlayStoreLocalDb
import com.drabeza.faster.sdk.billing.integration.google.playstore.logger.FasterBillingGooglePlayStoreLogger
import com.drabeza.faster.sdk.billing.integration.google.playstore.model.purchase.PlayStorePurchase
import com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.client.PlayStoreClient
import com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.client.RetryPolicy
import com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.client.delegates.PlayStoreClientDelegate
import com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.extensions.isSuccessful
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.PlayStoreServer
import com.drabeza.faster.sdk.billing.integration.google.playstore.service.BuyParams
import com.drabeza.faster.sdk.billing.integration.google.playstore.service.BuyService
import com.drabeza.faster.sdk.billing.integration.google.playstore.service.PurchaseService
import com.drabeza.faster.sdk.billing.integration.google.playstore.service.SkuService
import com.drabeza.faster.sdk.billing.integration.google.playstore.service.SubscriptionService
import com.drabeza.faster.sdk.billing.model.Environment

internal class PlayStoreBillingManager (
    context: Context,
    server: PlayStoreServer,
    playStoreDb: PlayStoreLocalDb,
    val delegateManager: PlayStoreBillingDelegateManager,
    customerProvider: BillingCustomerProvider,
    productId: String,
    environment: Environment,
    retryPolicy: RetryPolicy
): PlayStoreClientDelegate {

    /**
     * This manager is passed as the delegate, so every client callback lands in the overrides
     * below; purchaseService, skuService and buyService all reuse this same client instance.
     */
    private val client = PlayStoreClient(context, this, retryPolicy)
    /**
     * Gets the purchase DAO from the local database, along with the server, client and
     * delegateManager, so it can both store purchases and report them.
     */
    private val purchaseService = PurchaseService(playStoreDb.purchaseDao(), server, client, delegateManager)
    private val skuService = SkuService(client)
    /**
     * Computes the app name once, at construction, and passes it to BuyService with the customer
     * provider, productId and environment.
     */
    private val buyService = BuyService(client, delegateManager, customerProvider, productId, environment, getAppName(context))
    private val subscriptionService = SubscriptionService()

    /**
     * Reads the app's display label from the PackageManager, using this context's ApplicationInfo.
     */
    private fun getAppName(context: Context): String = context.packageManager.getApplicationLabel(context.applicationInfo) as String

    fun manageSubscriptionInPlayStore(activity: Activity) {
        subscriptionService.manageSubscriptionInPlayStore(activity)
    }

    /**
     * Observers of the returned LiveData get new values whenever PurchaseService publishes a
     * change.
     */
    fun getCachedPurchases(): LiveData<List<PlayStorePurchase>> = purchaseService.getCachedPurchases()

    /**
     * The delegate may be null; it is passed on unchanged, and SkuService decides what happens
     * when it is absent.
     */
    suspend fun fetchInAppSkus(skus: List<String>, delegate: (suspend (QuerySkuDetailsResponse) -> Unit)?) {
        skuService.fetchInAppSkus(skus, delegate)
    }

    suspend fun fetchSubscriptionSkus(skus: List<String>, delegate: (suspend (QuerySkuDetailsResponse) -> Unit)?) {
        skuService.fetchSubscriptionSkus(skus, delegate)
    }

    /**
     * The in-app and subscription buy flows both return through onPurchasesUpdated once the client
     * reports the outcome, not through this call.
     */
    suspend fun buyInApp(activity: Activity, params: BuyParams, delegate: PurchaseResponseDelegate?) {
        buyService.buyInApp(activity, params, delegate)
    }

    suspend fun buySubscription(activity: Activity, params: BuyParams, delegate: PurchaseResponseDelegate?) {
        buyService.buySubscription(activity, params, delegate)
    }

    /**
     * Also runs on its own after every successful billing setup, so callers only need it for an
     * explicit restore.
     */
    suspend fun restorePurchases() {
        purchaseService.restore()
    }

    /**
     * The delegate learns about the setup before the restore starts; because restorePurchases
     * suspends, this callback does not finish until the restore completes.
     */
    override suspend fun onSuccessfulBillingSetup() {
        delegateManager.successfulBillingSetup()
        restorePurchases()
    }

    override suspend fun onBillingUnavailable() {
        delegateManager.billingUnavailable()
    }

    /**
     * A successful result with a null purchase list does nothing; a non-null list is copied with
     * toList before PurchaseService processes it.
     */
    override suspend fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?) {
        if (billingResult.isSuccessful()) {
            purchases?.let {
                purchaseService.process(it.toList())
            }
        } else {
            FasterBillingGooglePlayStoreLogger.warn("Error on purchases updated with code ${billingResult.responseCode} - ${billingResult.debugMessage}.")
            //Sending not successful to developer
            delegateManager.purchasesUpdatedFail(billingResult)
        }
    }

    override suspend fun onConsumeResponse(billingResult: BillingResult, purchase: Purchase) {
        FasterBillingGooglePlayStoreLogger.debug("Processing on consume response with code ${billingResult.responseCode}")
        // A failed consume is only logged: processConsume is skipped and delegateManager gets no
        // notice, unlike a failed purchase update.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            FasterBillingGooglePlayStoreLogger.warn("Error consuming purchase with token (${purchase.purchaseToken}) and response code ${billingResult.responseCode} (${billingResult.debugMessage})")
        }else{
            purchaseService.processConsume(billingResult, purchase)
        }
    }

    override suspend fun onAcknowledgePurchaseResponse(billingResult: BillingResult, purchase: Purchase) {
        FasterBillingGooglePlayStoreLogger.debug("Processing on acknowledge response with code ${billingResult.responseCode}")
        // A failed acknowledgement is handled the same way as a failed consume, so only an OK
        // response reaches processAcknowledge.
        if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
            FasterBillingGooglePlayStoreLogger.warn("Error on acknowledging some purchase response code ${billingResult.responseCode} (${billingResult.debugMessage})")
        }else{
            purchaseService.processAcknowledge(billingResult, purchase)
        }
    }

}
