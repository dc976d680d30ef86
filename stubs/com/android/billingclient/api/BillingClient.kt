/*
 * Stand-in for the Play Billing Library's client (com.android.billingclient.api), which is not
 * served here and would charge real money. It plays a Play Store that sells the SKUs of
 * SkuCatalogue and keeps the purchases of one account for the whole process. It holds no purchase
 * at first, and every billing flow ends unpaid (USER_CANCELED) unless a test has called
 * completeNextPurchase or addOwnedPurchase. Answers come on the main thread, as Play's do.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import org.json.JSONObject
import java.security.MessageDigest
import java.util.Base64
import java.util.UUID

class BillingClient private constructor(
    private val packageName: String,
    private val listener: PurchasesUpdatedListener
) {
    object BillingResponseCode {
        const val SERVICE_TIMEOUT = -3
        const val FEATURE_NOT_SUPPORTED = -2
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val SERVICE_UNAVAILABLE = 2
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_UNAVAILABLE = 4
        const val DEVELOPER_ERROR = 5
        const val ERROR = 6
        const val ITEM_ALREADY_OWNED = 7
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    object FeatureType {
        const val SUBSCRIPTIONS = "subscriptions"
    }

    class Builder internal constructor(private val context: Context) {
        private var listener: PurchasesUpdatedListener? = null
        /**
         * Here enablePendingPurchases changes nothing, and build accepts a builder that never
         * called it. In the Play Billing Library, build throws IllegalArgumentException when
         * pending purchases were not enabled.
         */
        fun enablePendingPurchases() = this
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        fun build() = BillingClient(context.packageName,
            listener ?: throw IllegalArgumentException("Please provide a valid listener for purchases updates."))
    }

    private val main = Handler(Looper.getMainLooper())

    /** A client built before the last reset belongs to a device that is gone: it can't connect. */
    private val generation = resets

    @Volatile
    var isReady = false
        get() = field && generation == resets
        private set

    fun startConnection(listener: BillingClientStateListener) {
        main.post {
            if (generation != resets) return@post listener.onBillingSetupFinished(disconnected())
            isReady = true
            listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK))
        }
    }

    fun isFeatureSupported(feature: String): BillingResult = when {
        !isReady -> disconnected()
        feature == FeatureType.SUBSCRIPTIONS -> BillingResult(BillingResponseCode.OK)
        else -> BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Unknown feature $feature")
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) = answer {
        if (!isReady) return@answer listener.onSkuDetailsResponse(disconnected(), null)
        val details = SkuCatalogue.entries
            .filter { it.type == params.skuType && it.sku in params.skusList }
            .map { SkuDetails(it.toJson()) }
        listener.onSkuDetailsResponse(BillingResult(BillingResponseCode.OK), details)
    }

    fun queryPurchasesAsync(skuType: String, listener: PurchasesResponseListener) = answer {
        if (!isReady) return@answer listener.onQueryPurchasesResponse(disconnected(), mutableListOf())
        listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), ownedOf(skuType).toMutableList())
    }

    fun queryPurchaseHistoryAsync(skuType: String, listener: PurchaseHistoryResponseListener) = answer {
        if (!isReady) return@answer listener.onPurchaseHistoryResponse(disconnected(), null)
        // Here every purchase of the type ever made is returned, consumed ones included and
        // several per SKU. Play's purchase history gives only the most recent purchase for each
        // SKU.
        val records = synchronized(history) { history.filter { typeOf(it) == skuType } }
            .map { PurchaseHistoryRecord(it.originalJson, it.signature) }
        listener.onPurchaseHistoryResponse(BillingResult(BillingResponseCode.OK), records)
    }

    /**
     * Here the activity is ignored and the outcome is posted straight to the listener. The library
     * opens Play's purchase screen from this activity.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val details = params.skuDetails
            ?: return BillingResult(BillingResponseCode.DEVELOPER_ERROR, "SKU details are required")
        if (!isReady) return disconnected()
        main.post {
            when {
                ownedOf(details.type).any { it.skus.first() == details.sku } ->
                    listener.onPurchasesUpdated(BillingResult(BillingResponseCode.ITEM_ALREADY_OWNED, "Item already owned"), null)
                takePaidFlow() ->
                    listener.onPurchasesUpdated(BillingResult(BillingResponseCode.OK), mutableListOf(buy(details.sku, packageName, params.obfuscatedAccountId, params.obfuscatedProfileId)))
                else ->
                    listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED, "Purchase not paid"), null)
            }
        }
        return BillingResult(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) = answer {
        if (!isReady) return@answer listener.onAcknowledgePurchaseResponse(disconnected())
        val result = synchronized(owned) {
            val purchase = owned[params.purchaseToken]
            if (purchase == null) {
                BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase for this token")
            } else {
                owned[params.purchaseToken] = purchaseOf(JSONObject(purchase.originalJson).put("acknowledged", true))
                BillingResult(BillingResponseCode.OK)
            }
        }
        listener.onAcknowledgePurchaseResponse(result)
    }

    fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) = answer {
        if (!isReady) return@answer listener.onConsumeResponse(disconnected(), params.purchaseToken)
        val removed = synchronized(owned) { owned.remove(params.purchaseToken) }
        val result = if (removed == null) BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "No purchase for this token")
        else BillingResult(BillingResponseCode.OK)
        listener.onConsumeResponse(result, params.purchaseToken)
    }

    /** Runs [block] on the main thread, where Play answers. */
    private fun answer(block: () -> Unit) {
        main.post(block)
    }

    private fun disconnected() = BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected")

    companion object {
        private val owned = LinkedHashMap<String, Purchase>()
        private val history = mutableListOf<Purchase>()
        private var paidFlows = 0
        @Volatile
        private var resets = 0

        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)

        /** The purchases the account owns now: not consumed, each in its current state. */
        val ownedPurchases: List<Purchase> get() = synchronized(owned) { owned.values.toList() }

        /** Test use only: the next billing flow is paid instead of ending unpaid. */
        fun completeNextPurchase() = synchronized(owned) { paidFlows++ }

        /** Test use only: a purchase made outside this app run (another device, a past install). */
        fun addOwnedPurchase(sku: String, packageName: String): Purchase = buy(sku, packageName)

        /** Test use only: a new device whose account owns nothing, with no paid flow waiting. */
        fun reset() = synchronized(owned) {
            resets++
            owned.clear()
            history.clear()
            paidFlows = 0
        }

        private fun takePaidFlow(): Boolean = synchronized(owned) { (paidFlows > 0).also { if (it) paidFlows-- } }

        private fun buy(sku: String, packageName: String, accountId: String? = null, profileId: String? = null): Purchase {
            val entry = SkuCatalogue.find(sku) ?: throw IllegalArgumentException("Unknown SKU $sku")
            val purchase = purchaseOf(JSONObject()
                .put("orderId", "GPA." + UUID.randomUUID())
                .put("packageName", packageName)
                .put("productId", sku)
                .put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                .put("purchaseToken", UUID.randomUUID().toString().replace("-", ""))
                .put("autoRenewing", entry.type == SkuType.SUBS)
                .put("acknowledged", false)
                .put("obfuscatedAccountId", accountId)
                .put("obfuscatedProfileId", profileId))
            synchronized(owned) {
                owned[purchase.purchaseToken] = purchase
                history += purchase
            }
            return purchase
        }

        private fun purchaseOf(json: JSONObject): Purchase {
            val text = json.toString()
            // Here the signature is a Base64 SHA-256 digest of the JSON. Play gives an RSA
            // signature under the app's license key, so checking this one against that key fails.
            val digest = MessageDigest.getInstance("SHA-256").digest(text.toByteArray())
            return Purchase(text, Base64.getEncoder().encodeToString(digest))
        }

        private fun typeOf(purchase: Purchase) = SkuCatalogue.find(purchase.skus.first())?.type

        private fun ownedOf(skuType: String) = ownedPurchases.filter { typeOf(it) == skuType }
    }
}
