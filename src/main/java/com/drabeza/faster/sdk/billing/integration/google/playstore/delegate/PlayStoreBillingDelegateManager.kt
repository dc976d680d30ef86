package com.drabeza.faster.sdk.billing.integration.google.playstore.delegate

import com.android.billingclient.api.BillingResult
import com.drabeza.faster.sdk.billing.integration.google.playstore.localdb.purchase.CachedPurchase
import com.drabeza.faster.sdk.billing.integration.google.playstore.logger.FasterBillingGooglePlayStoreLogger
import com.drabeza.faster.sdk.billing.integration.google.playstore.model.purchase.PlayStorePurchase
import kotlinx.coroutines.CompletableDeferred
import java.util.concurrent.ConcurrentHashMap

/**
 * Hands billing outcomes to whoever waits for them: the setup to those awaiting it, and each
 * purchase's outcome to the delegate of the buy that asked for its SKU. Purchases left pending are
 * kept until they are done.
 */
class PlayStoreBillingDelegateManager {
    private val setup = CompletableDeferred<Boolean>()
    private val purchaseDelegates = ConcurrentHashMap<String, PurchaseResponseDelegate>()
    private val pendingPurchases = ConcurrentHashMap<String, PlayStorePurchase>()

    /** Paid purchases that are not registered, consumed or acknowledged yet. */
    val unprocessedPurchases: List<PlayStorePurchase>
        get() = pendingPurchases.values.sortedBy { it.purchaseTime }

    /** True once billing is set up, false when it is unavailable; the first answer stays. */
    suspend fun awaitBillingSetup(): Boolean = setup.await()

    fun addPurchaseDelegate(sku: String, delegate: PurchaseResponseDelegate) {
        purchaseDelegates[sku] = delegate
    }

    fun successfulBillingSetup() {
        setup.complete(true)
    }

    fun billingUnavailable() {
        setup.complete(false)
    }

    /** Play gives no SKU with a failed update, so every buy waiting for one fails with it. */
    suspend fun purchasesUpdatedFail(billingResult: BillingResult) {
        val code = PurchaseFailCode.from(billingResult.responseCode)
        purchaseDelegates.keys.toList().forEach { sku ->
            purchaseDelegates.remove(sku)?.onPurchaseFail(PurchaseFailResponse(code, billingResult.debugMessage, sku))
        }
    }

    suspend fun purchaseSuccess(billingResult: BillingResult, cachedPurchase: CachedPurchase) {
        val purchase = PlayStorePurchase.newInstance(cachedPurchase)
        FasterBillingGooglePlayStoreLogger.debug("Purchase of ${purchase.sku} done with code ${billingResult.responseCode}")
        pendingPurchases.remove(purchase.purchaseToken)
        purchaseDelegates.remove(purchase.sku)?.onPurchaseSuccess(purchase)
    }

    suspend fun purchaseFail(response: PurchaseFailResponse) {
        purchaseDelegates.remove(response.sku)?.onPurchaseFail(response)
    }

    suspend fun purchasePending(response: PurchasePendingResponse) {
        pendingPurchases[response.purchase.purchaseToken] = response.purchase
        purchaseDelegates.remove(response.purchase.sku)?.onPurchasePending(response)
    }
}
