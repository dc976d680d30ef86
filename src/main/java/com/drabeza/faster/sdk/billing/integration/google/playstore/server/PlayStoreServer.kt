/*
 * Talks to the Faster server in two steps. registerPurchases posts a batch of acquisitions and
 * matches the server's answer back to the Play purchases by purchase token. consumedPurchase and
 * acknowledgedPurchase then post a single purchase each. Every HTTP call runs on the IO
 * dispatcher, and every request carries the billing platform id given at construction.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.server

import com.android.billingclient.api.Purchase
import com.drabeza.faster.sdk.billing.client.request.BillingRequestClient
import com.drabeza.faster.sdk.billing.integration.google.playstore.logger.FasterBillingGooglePlayStoreLogger
import com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.extensions.getSku
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.client.AcquisitionsClient
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.client.PurchaseClient
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.request.PurchaseRegisterRequestBody
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.request.RegisterAcquisitionsRequestBody
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.request.SkuAcquisition
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.UUID

/**
 * The Faster server as billing sees it: purchases are registered as acquisitions before they are
 * consumed or acknowledged, and reported as purchases once they are.
 */
internal class PlayStoreServer(requestClient: BillingRequestClient, private val billingPlatformId: UUID) {
    /**
     * Both clients wrap the same request client, so every call carries the customer's current
     * session token.
     */
    private val acquisitionsClient = AcquisitionsClient(requestClient)
    private val purchaseClient = PurchaseClient(requestClient)

    /**
     * Throws when the server refuses or can't be reached. Purchases missing from its answer are
     * left out of the result.
     */
    suspend fun registerPurchases(purchases: List<PurchaseToRegister>): List<RegisteredPurchase> {
        // Sends one acquisition per purchase, in the order the purchases were given.
        val request = RegisterAcquisitionsRequestBody(billingPlatformId, purchases.map {
            // getSku takes the first SKU, so a purchase with an empty SKU list throws
            // NoSuchElementException here.
            SkuAcquisition(it.playStorePurchase.getSku(), it.playStorePurchase.purchaseToken, it.priceCurrencyCode, it.priceAmountMicros)
        })
        // The client call blocks, so it runs on the IO dispatcher. Any exception it throws
        // propagates out of registerPurchases.
        val response = withContext(Dispatchers.IO) { acquisitionsClient.register(request) }
        // Matching is by purchase token. If purchases A and B are sent and the server answers only
        // with B's token, the result holds B alone. An acquisition whose token matches no purchase
        // sent is dropped.
        return response.acquisitions.mapNotNull { acquisition ->
            purchases.firstOrNull { it.playStorePurchase.purchaseToken == acquisition.purchaseToken }
                ?.let { RegisteredPurchase(acquisition.key, acquisition.type.skuType, it.playStorePurchase) }
        }
    }

    /**
     * The word passed in changes only the log messages. Both reports send the same request.
     */
    suspend fun consumedPurchase(purchase: Purchase) = report(purchase, "consumed")

    suspend fun acknowledgedPurchase(purchase: Purchase) = report(purchase, "acknowledged")

    /** A failed report is logged only: Play already finished the purchase. */
    private suspend fun report(purchase: Purchase, how: String) {
        // The price fields are sent as null in the report.
        val request = PurchaseRegisterRequestBody(billingPlatformId, purchase.getSku(), purchase.purchaseToken, null, null)
        // runCatching turns any failure into a warning, so a failed report never reaches the
        // caller.
        runCatching { withContext(Dispatchers.IO) { purchaseClient.register(request) } }
            .onSuccess { (code, body) -> FasterBillingGooglePlayStoreLogger.debug("Reported $how purchase ${purchase.purchaseToken}: $code $body") }
            .onFailure { FasterBillingGooglePlayStoreLogger.warn("Couldn't report $how purchase ${purchase.purchaseToken}", it) }
    }
}
