/*
 * Takes raw Play Billing purchases through registration on the server until they can be consumed
 * or acknowledged. The cached purchase DAO is the shared state: process only handles purchases
 * whose token is not cached yet, and handleRegisteredPurchases caches each registered purchase
 * before asking the client to consume or acknowledge it. processConsume and processAcknowledge
 * then notify the server, mark the cached row and report success, and they throw
 * IllegalStateException if no row exists for the token. Failed SKU lookups become fail responses
 * per SKU, and failed or missing registrations become pending responses per purchase.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.service

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.drabeza.faster.sdk.billing.exception.BillingSDKUnauthorizedPurchaseException
import com.drabeza.faster.sdk.billing.integration.google.playstore.delegate.PlayStoreBillingDelegateManager
import com.drabeza.faster.sdk.billing.integration.google.playstore.delegate.PurchaseFailCode
import com.drabeza.faster.sdk.billing.integration.google.playstore.delegate.PurchaseFailResponse
import com.drabeza.faster.sdk.billing.integration.google.playstore.delegate.PurchasePendingReason
import com.drabeza.faster.sdk.billing.integration.google.playstore.delegate.PurchasePendingResponse
import com.drabeza.faster.sdk.billing.integration.google.playstore.localdb.purchase.CachedPurchase
import com.drabeza.faster.sdk.billing.integration.google.playstore.localdb.purchase.CachedPurchaseDao
import com.drabeza.faster.sdk.billing.integration.google.playstore.logger.FasterBillingGooglePlayStoreLogger
import com.drabeza.faster.sdk.billing.integration.google.playstore.model.purchase.PlayStorePurchase
import com.drabeza.faster.sdk.billing.integration.google.playstore.model.sku.SkuType
import com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.client.PlayStoreClient
import com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.extensions.getSku
import com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.extensions.isPurchased
import com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.extensions.isSuccessful
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.PlayStoreServer
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.PurchaseToRegister
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.RegisteredPurchase

/**
 * End-to-end responsible to process a raw purchase until it can be acknowledged or consumed.
 */
internal class PurchaseService(
    private val cachedPurchaseDao: CachedPurchaseDao,
    private val server: PlayStoreServer,
    private val client: PlayStoreClient,
    private val delegateManager: PlayStoreBillingDelegateManager
) {

    /**
     * Every candidate purchase calls isCached, which reads the whole DAO table, so this filter
     * does one getAll per purchase.
     */
    suspend fun process(purchases: List<Purchase>) {
        val filteredValidPurchases = purchases
            .filter { (it.isPurchased() && !isCached(it) && !it.isAcknowledged) }

        // Returning here skips the SKU query when nothing is new, for example when every purchase
        // is already cached or acknowledged.
        if (filteredValidPurchases.isEmpty()) return

        // Two purchases of the same SKU produce one entry, so the query and any failure reporting
        // happen once per SKU, not once per purchase.
        val skus = filteredValidPurchases
            .map { it.getSku() }
            .distinct()

        // Only in-app details are queried; register treats any purchase whose SKU is missing from
        // the returned details as a subscription.
        client.querySkuDetails(BillingClient.SkuType.INAPP, skus) { result, skuDetails ->
            when {
                !result.isSuccessful() -> {
                    handleQuerySkuError(result, skus)
                }
                // Only a null list lands here and fails every SKU; an empty list reaches register,
                // where every purchase becomes a subscription.
                skuDetails == null -> {
                    handleSkuNotFound(skus, result)
                }
                else -> {
                    register(skuDetails, filteredValidPurchases)
                }
            }
        }
    }

    suspend fun processConsume(billingResult: BillingResult, purchase: Purchase) {
        // The server is told first, so if it throws, the cached row stays unacknowledged and no
        // success is reported.
        server.consumedPurchase(purchase)

        // The cached row is marked through acknowledgePurchase even though this path consumes, so
        // both finishing paths leave the row in the same state.
        cachedPurchaseDao.acknowledgePurchase(purchase.purchaseToken)
        val cachedPurchase = cachedPurchaseDao.getByPurchaseToken(purchase.purchaseToken)
            ?: throw IllegalStateException("Couldn't find registered purchase for token ${purchase.purchaseToken}")

        delegateManager.purchaseSuccess(billingResult, cachedPurchase)
    }

    suspend fun processAcknowledge(billingResult: BillingResult, purchase: Purchase) {
        server.acknowledgedPurchase(purchase)

        cachedPurchaseDao.acknowledgePurchase(purchase.purchaseToken)
        val cachedPurchase = cachedPurchaseDao.getByPurchaseToken(purchase.purchaseToken)
            ?: throw IllegalStateException("Couldn't find registered purchase for token ${purchase.purchaseToken}")

        delegateManager.purchaseSuccess(billingResult, cachedPurchase)
    }

    suspend fun restore() {
        // process registers and finishes new purchases, and processMissingAcknowledge finishes the
        // purchases cached before it whose consume or acknowledge never went through.
        client.queryPurchases { rawPurchases ->
            val cachedBefore = rawPurchases.filter { isCached(it) }
            // cachedBefore is taken before process, so rows that process may insert are not part
            // of the list handed to processMissingAcknowledge.
            process(rawPurchases)
            processMissingAcknowledge(cachedBefore)
        }
    }

    /**
     * The LiveData holds one snapshot read on the calling thread and is not updated by later DAO
     * changes; postValue delivers it on the main thread, so an immediate read of its value can
     * still be null.
     */
    fun getCachedPurchases(): LiveData<List<PlayStorePurchase>> {
        val data = MutableLiveData<List<PlayStorePurchase>>()

        val purchases = cachedPurchaseDao.getAll()
            .map { PlayStorePurchase.newInstance(it) }

        data.postValue(purchases)

        return data
    }

    private suspend fun handleSkuNotFound(
        skus: List<String>,
        billingResult: BillingResult
    ) {

        FasterBillingGooglePlayStoreLogger.warn("Non sku found for $skus")
        val failCode = PurchaseFailCode.SKU_NOT_FOUND

        // Each SKU gets one failure with the same debug message, so three purchases of two SKUs
        // report two failures.
        skus.forEach {
            val failResponse = PurchaseFailResponse(failCode, billingResult.debugMessage, it)
            delegateManager.purchaseFail(failResponse)
        }
    }

    private suspend fun handleQuerySkuError(
        billingResult: BillingResult,
        skus: List<String>
    ) {
        FasterBillingGooglePlayStoreLogger.warn(
            "There was an error retrieving in app skus with response code ${billingResult.responseCode}, subscriptions will be registered and in apps will be reprocessed on restore."
        )

        skus.forEach {
            // The fail code comes from the billing response code, while SKU_NOT_FOUND is used only
            // when the query succeeded without details.
            val failResponse = PurchaseFailResponse(
                PurchaseFailCode.from(billingResult.responseCode),
                billingResult.debugMessage,
                it
            )
            delegateManager.purchaseFail(failResponse)
        }
    }

    private suspend fun processMissingAcknowledge(purchases: List<Purchase>) {
        // Keeps only cached rows whose token matches a raw purchase, pairing each with the first
        // match; cached rows with no raw purchase are dropped.
        val finishedPurchases = cachedPurchaseDao.getAll().mapNotNull { cache ->
            purchases.firstOrNull { cache.purchaseToken == it.purchaseToken }
                ?.let { Pair(it, cache) }
        }

        // The choice here uses the cached skuType compared to IN_APP_CONSUMABLE, while
        // handleRegisteredPurchases decides with shouldBeConsumed.
        finishedPurchases
            .filter { it.first.isPurchased() && !it.first.isAcknowledged }
            .forEach { (rawPurchase, cachedPurchase) ->
                if (cachedPurchase.skuType == SkuType.IN_APP_CONSUMABLE) {
                    client.consumePurchase(rawPurchase)
                } else {
                    client.acknowledgePurchase(rawPurchase)
                }
            }
    }

    private suspend fun register(
        inAppSkuDetails: List<SkuDetails>,
        newPurchases: List<Purchase>
    ) {

        val inAppSkus = inAppSkuDetails.map { it.sku }
        // With details for "a" and purchases of "a" and "b", "a" becomes an in-app purchase with
        // currency and micros, and "b" a subscription with no price.
        val (inAppPurchases, subscriptionPurchases) = newPurchases.partition { it.getSku() in inAppSkus }

        val purchasesToRegister = inAppPurchases.map { rawPurchase ->
            val skuDetail = inAppSkuDetails.first { rawPurchase.getSku() == it.sku }
            PurchaseToRegister(rawPurchase, skuDetail.priceCurrencyCode, skuDetail.priceAmountMicros)

        } + subscriptionPurchases.map { rawPurchase ->
            PurchaseToRegister(rawPurchase)
        }

        // Any throwable from the server call turns every purchase in the batch into a pending
        // response; none are cached or finished.
        runCatching {
            server.registerPurchases(purchasesToRegister)
        }.fold(
            onSuccess = { handleRegisteredPurchases(it, purchasesToRegister) },
            onFailure = { handleRegisterPurchaseError(it, purchasesToRegister) }
        )
    }

    private suspend fun handleRegisterPurchaseError(
        exception: Throwable, purchasesToRegister: List<PurchaseToRegister>
    ) {
        // Only BillingSDKUnauthorizedPurchaseException maps to UNAUTHORIZED; every other error is
        // reported as INTERNAL_ERROR.
        val pendingReason = if (exception is BillingSDKUnauthorizedPurchaseException) {
            PurchasePendingReason.UNAUTHORIZED
        } else {
            PurchasePendingReason.INTERNAL_ERROR
        }

        purchasesToRegister.forEach {
            val playStorePurchase = PlayStorePurchase.newInstance(it.playStorePurchase)
            val pendingResponse = PurchasePendingResponse(pendingReason, playStorePurchase)
            delegateManager.purchasePending(pendingResponse)
        }
    }

    private suspend fun handleRegisteredPurchases(
        registeredPurchases: List<RegisteredPurchase>,
        purchasesToRegister: List<PurchaseToRegister>
    ) {
        // The row is inserted before consume or acknowledge is requested, so processConsume and
        // processAcknowledge can find it by token instead of throwing.
        registeredPurchases.forEach { registeredPurchase ->
            cachedPurchaseDao.insert(CachedPurchase.from(registeredPurchase))

            val playStorePurchase = registeredPurchase.playStorePurchase
            if (registeredPurchase.skuType.shouldBeConsumed()) client.consumePurchase(playStorePurchase)
            else client.acknowledgePurchase(playStorePurchase)
        }

        // Purchases sent but absent from the server reply are reported pending; if four are sent
        // and three come back, one pending response with INTERNAL_ERROR follows.
        filterPendingPurchases(purchasesToRegister, registeredPurchases)
            .forEach { notifyPendingPurchase(it) }
    }

    private suspend fun notifyPendingPurchase(pendingPurchase: PurchaseToRegister) {
        val playStorePurchase = PlayStorePurchase.newInstance(pendingPurchase.playStorePurchase)
        val pendingResponse =
            PurchasePendingResponse(PurchasePendingReason.INTERNAL_ERROR, playStorePurchase)
        delegateManager.purchasePending(pendingResponse)
    }

    /**
     * Matching is by purchase token only, comparing every sent purchase with every returned one.
     */
    private fun filterPendingPurchases(
        purchasesToRegister: List<PurchaseToRegister>, registeredPurchases: List<RegisteredPurchase>
    ) = purchasesToRegister.filter { purchaseToRegister ->
        registeredPurchases.none { registeredPurchase ->
            purchaseToRegister.playStorePurchase.purchaseToken == registeredPurchase.playStorePurchase.purchaseToken
        }
    }

    /**
     * The whole table is read and converted on each call, and a purchase counts as cached when any
     * row has the same token.
     */
    private fun isCached(purchase: Purchase): Boolean = cachedPurchaseDao
        .getAll()
        .any { it.toPlayStoreBillingPurchase().purchaseToken == purchase.purchaseToken }
}
