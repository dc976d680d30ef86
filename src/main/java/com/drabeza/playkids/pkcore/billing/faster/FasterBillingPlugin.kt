/*
 * Bridges Unity calls to a single PlayStoreBillingManager that startPlayStoreSdk builds from the
 * context saved by start. Every other entry point goes through withBilling, which answers "Billing
 * not started" until the manager exists, and otherwise runs the task on an IO coroutine and turns
 * any exception into an error answer. start must come before startPlayStoreSdk, and the buy
 * methods also need that context to be an Activity.
 */
package com.drabeza.playkids.pkcore.billing.faster

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.room.Room
import com.drabeza.faster.sdk.analytics.service.AnalyticsService
import com.drabeza.faster.sdk.billing.client.BillingCustomerProvider
import com.drabeza.faster.sdk.billing.client.request.BillingRequestClient
import com.drabeza.faster.sdk.billing.integration.google.playstore.PlayStoreBillingManager
import com.drabeza.faster.sdk.billing.integration.google.playstore.QuerySkuDetailsResponse
import com.drabeza.faster.sdk.billing.integration.google.playstore.delegate.PlayStoreBillingDelegateManager
import com.drabeza.faster.sdk.billing.integration.google.playstore.delegate.PurchaseFailResponse
import com.drabeza.faster.sdk.billing.integration.google.playstore.delegate.PurchasePendingResponse
import com.drabeza.faster.sdk.billing.integration.google.playstore.delegate.PurchaseResponseDelegate
import com.drabeza.faster.sdk.billing.integration.google.playstore.localdb.PlayStoreLocalDb
import com.drabeza.faster.sdk.billing.integration.google.playstore.model.purchase.PlayStorePurchase
import com.drabeza.faster.sdk.billing.integration.google.playstore.model.sku.PlayStoreSku
import com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.client.RetryPolicy
import com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.extensions.isSuccessful
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.PlayStoreServer
import com.drabeza.faster.sdk.billing.integration.google.playstore.service.BuyParams
import com.drabeza.faster.sdk.billing.model.Environment
import com.squareup.moshi.Types
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.UUID

/**
 * The game's Play Store billing. Each call names the Unity object and the success and error
 * methods that get its answer: data as JSON of PlayStoreSku or PlayStorePurchase, failures as a
 * short reason.
 */
object FasterBillingPlugin {
    private const val TAG = "FasterBillingPlugin"

    /**
     * Reading this before start throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context

    /**
     * One provider, shared by the request client and the manager, so updateSessionToken reaches
     * both.
     */
    private val customerProvider = BillingCustomerProvider()
    /**
     * Null until the first startPlayStoreSdk with valid settings; once set it is never replaced.
     */
    private var billingManager: PlayStoreBillingManager? = null

    /**
     * With a SupervisorJob, one failed coroutine does not cancel the scope for later calls.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * These are getters, so each use asks Moshi for the adapter again; Moshi caches adapters per
     * type.
     */
    private val moshi get() = AnalyticsService.moshi
    private val skuAdapter get() = moshi.adapter(PlayStoreSku::class.java)
    private val skuListAdapter get() =
        moshi.adapter<List<PlayStoreSku>>(Types.newParameterizedType(List::class.java, PlayStoreSku::class.java))
    private val purchaseAdapter get() = moshi.adapter(PlayStorePurchase::class.java)
    private val purchaseListAdapter get() =
        moshi.adapter<List<PlayStorePurchase>>(Types.newParameterizedType(List::class.java, PlayStorePurchase::class.java))

    /**
     * Saved for getOrBuild and for the Activity cast in the buy methods; with an application
     * context those casts throw ClassCastException, which reaches Unity through withBilling as a
     * billing error.
     */
    fun start(context: Context) {
        this.context = context
    }

    /**
     * Builds billing on the first call; every call is answered once billing is set up, or
     * unavailable.
     */
    fun startPlayStoreSdk(
        callbackObjectName: String,
        callbackSuccessMethodName: String,
        callbackErrorMethodName: String,
        productId: String,
        environment: String,
        billingPlatformId: String
    ) {
        // Only IllegalArgumentException, from a bad environment or platform id, is turned into an
        // answer; any other failure, such as calling before start, propagates to the Unity caller.
        val manager = try {
            getOrBuild(productId, environment, billingPlatformId)
        } catch (e: IllegalArgumentException) {
            Log.e(TAG, "Invalid billing settings", e)
            UnityPlayer.UnitySendMessage(callbackObjectName, callbackErrorMethodName, "Invalid billing settings: ${e.message}")
            return
        }
        // Each call waits on its own coroutine, so repeated starts each get one answer.
        scope.launch {
            if (manager.delegateManager.awaitBillingSetup()) {
                UnityPlayer.UnitySendMessage(callbackObjectName, callbackSuccessMethodName, "SuccessInitialize")
            } else {
                UnityPlayer.UnitySendMessage(callbackObjectName, callbackErrorMethodName, "BillingUnavailable")
            }
        }
    }

    @Synchronized
    private fun getOrBuild(productId: String, environment: String, billingPlatformId: String): PlayStoreBillingManager {
        billingManager?.let { return it }
        // Example: " sandbox " becomes SANDBOX, while "staging" throws IllegalArgumentException
        // and is answered as invalid settings.
        val env = Environment.valueOf(environment.trim().uppercase())
        // A platform id that is not a UUID throws here, before the database or manager is built.
        val platformId = UUID.fromString(billingPlatformId)
        val appContext = context.applicationContext
        val db = Room.databaseBuilder(appContext, PlayStoreLocalDb::class.java, PlayStoreLocalDb.NAME).build()
        val server = PlayStoreServer(BillingRequestClient(appContext, customerProvider), platformId)
        val manager = PlayStoreBillingManager(appContext, server, db, PlayStoreBillingDelegateManager(),
            customerProvider, productId, env, RetryPolicy.defaultPolicy())
        // Stored before the restore launches, so later calls get this same manager while the
        // restore is still running; a failed restore is only logged.
        billingManager = manager
        // Any call to Play connects; once connected the manager restores purchases itself.
        scope.launch { runCatching { manager.restorePurchases() }.onFailure { Log.e(TAG, "Error connecting billing", it) } }
        return manager
    }

    /** The customer that purchases are registered for, from their Faster account session. */
    fun updateSessionToken(userId: String, sessionToken: String) {
        // BuyService reads userId each time a flow starts, so this affects buys started after the
        // call.
        customerProvider.updateSession(userId, sessionToken)
    }

    /**
     * An empty profileId from Unity becomes null, so no profile id is set on the flow;
     * buySubscription below does the same.
     */
    fun buyIapProduct(callbackObjectName: String, callbackSuccessMethodName: String, callbackErrorMethodName: String, sku: String, profileId: String) =
        withBilling(callbackObjectName, callbackErrorMethodName) {
            // The outcome arrives later through purchaseDelegate; withBilling's catch covers only
            // the lookup and the flow launch.
            it.buyInApp(context as Activity, BuyParams(sku, profileId.ifEmpty { null }),
                purchaseDelegate(callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName))
        }

    fun buySubscription(callbackObjectName: String, callbackSuccessMethodName: String, callbackErrorMethodName: String, sku: String, profileId: String) =
        withBilling(callbackObjectName, callbackErrorMethodName) {
            it.buySubscription(context as Activity, BuyParams(sku, profileId.ifEmpty { null }),
                purchaseDelegate(callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName))
        }

    /** Looks the SKU up among in-app products first, then among subscriptions. */
    fun getProduct(callbackObjectName: String, callbackSuccessMethodName: String, callbackErrorMethodName: String, sku: String) =
        withBilling(callbackObjectName, callbackErrorMethodName) { manager ->
            val found = fetchSkus(manager, listOf(sku)) ?: return@withBilling UnityPlayer.UnitySendMessage(
                callbackObjectName, callbackErrorMethodName, "Error fetching product $sku")
            // An empty list means Play sells the SKU as neither type, which is answered as
            // SKU_NOT_FOUND rather than a fetch error.
            val product = found.firstOrNull { it.sku == sku }
            if (product == null) {
                UnityPlayer.UnitySendMessage(callbackObjectName, callbackErrorMethodName, "SKU_NOT_FOUND")
            } else {
                UnityPlayer.UnitySendMessage(callbackObjectName, callbackSuccessMethodName, skuAdapter.toJson(product))
            }
        }

    /** Answers the SKUs found; SKUs Play doesn't sell are left out. */
    fun fetchProducts(callbackObjectName: String, callbackSuccessMethodName: String, callbackErrorMethodName: String, skus: Array<String>) =
        withBilling(callbackObjectName, callbackErrorMethodName) { manager ->
            val found = fetchSkus(manager, skus.toList())
            // Null means a query failed; when none of the SKUs exist, the answer is still a
            // success, with an empty JSON array.
            if (found == null) {
                UnityPlayer.UnitySendMessage(callbackObjectName, callbackErrorMethodName, "Error fetching products")
            } else {
                UnityPlayer.UnitySendMessage(callbackObjectName, callbackSuccessMethodName, skuListAdapter.toJson(found))
            }
        }

    fun fetchPurchases(callbackObjectName: String, callbackSuccessMethodName: String, callbackErrorMethodName: String) =
        withBilling(callbackObjectName, callbackErrorMethodName) {
            // The answer is sent when the cached purchases LiveData has a value; until it gets
            // one, no answer is sent.
            answerWhenSet(it.getCachedPurchases(), callbackObjectName, callbackSuccessMethodName)
        }

    /** Registers and finishes the purchases Play holds, then answers the cached ones. */
    fun restore(callbackObjectName: String, callbackSuccessMethodName: String, callbackErrorMethodName: String) =
        withBilling(callbackObjectName, callbackErrorMethodName) {
            it.restorePurchases()
            // The cache is read only after restorePurchases returns.
            answerWhenSet(it.getCachedPurchases(), callbackObjectName, callbackSuccessMethodName)
        }

    /** The paid purchases left pending, such as those the server refused to register. */
    fun getUnprocessedPurchases(callbackObjectName: String, callbackSuccessMethodName: String, callbackErrorMethodName: String) =
        withBilling(callbackObjectName, callbackErrorMethodName) {
            // Read once and answered at once; unlike fetchPurchases, this does not wait on
            // LiveData.
            UnityPlayer.UnitySendMessage(callbackObjectName, callbackSuccessMethodName,
                purchaseListAdapter.toJson(it.delegateManager.unprocessedPurchases))
        }

    /** In-app and subscription details of [skus]; null when Play failed to answer either query. */
    private suspend fun fetchSkus(manager: PlayStoreBillingManager, skus: List<String>): List<PlayStoreSku>? {
        // The answers are read right after each fetch returns, so only answers delivered before
        // the fetch returns are counted.
        val responses = mutableListOf<QuerySkuDetailsResponse>()
        manager.fetchInAppSkus(skus) { responses += it }
        // Example: for skus [a, b, c], with a found as in-app, missing is [b, c], and only those
        // are asked for as subscriptions.
        val missing = skus - responses.flatMap { it.skus }.map { it.sku }.toSet()
        // When every SKU is found in-app, the subscription query is skipped and responses holds
        // one answer.
        if (missing.isNotEmpty()) manager.fetchSubscriptionSkus(missing) { responses += it }
        // One failed answer discards the SKUs of the other answer too.
        if (responses.any { !it.billingResult.isSuccessful() }) return null
        return responses.flatMap { it.skus }
    }

    /**
     * Each buy gets its own delegate, which holds that call's Unity object and method names.
     */
    private fun purchaseDelegate(callbackObjectName: String, callbackSuccessMethodName: String, callbackErrorMethodName: String) =
        object : PurchaseResponseDelegate {
            override suspend fun onPurchaseSuccess(purchase: PlayStorePurchase) =
                UnityPlayer.UnitySendMessage(callbackObjectName, callbackSuccessMethodName, purchaseAdapter.toJson(purchase))

            override suspend fun onPurchaseFail(response: PurchaseFailResponse) =
                UnityPlayer.UnitySendMessage(callbackObjectName, callbackErrorMethodName, response.code.name)

            // Pending purchases go to the error method as "PENDING_" plus the reason name.
            override suspend fun onPurchasePending(response: PurchasePendingResponse) =
                UnityPlayer.UnitySendMessage(callbackObjectName, callbackErrorMethodName, "PENDING_${response.reason.name}")
        }

    /** LiveData gets its value on the main thread, so it is read there. */
    private fun answerWhenSet(data: LiveData<List<PlayStorePurchase>>, callbackObjectName: String, callbackSuccessMethodName: String) {
        // LiveData lets observeForever run only on the main thread, so registration is posted
        // there.
        mainHandler.post {
            data.observeForever(object : Observer<List<PlayStorePurchase>> {
                override fun onChanged(value: List<PlayStorePurchase>) {
                    // Removed on the first value, so each call answers once; a value already set
                    // reaches the new observer right away.
                    data.removeObserver(this)
                    UnityPlayer.UnitySendMessage(callbackObjectName, callbackSuccessMethodName, purchaseListAdapter.toJson(value))
                }
            })
        }
    }

    private fun withBilling(callbackObjectName: String, callbackErrorMethodName: String, task: suspend (PlayStoreBillingManager) -> Unit) {
        val manager = billingManager
        // Answered at once on the caller's thread, before any coroutine starts.
        if (manager == null) {
            UnityPlayer.UnitySendMessage(callbackObjectName, callbackErrorMethodName, "Billing not started")
            return
        }
        // Returns to Unity at once; the answer comes later from the IO coroutine.
        scope.launch {
            try {
                task(manager)
            } catch (e: Exception) {
                Log.e(TAG, "Billing call failed", e)
                UnityPlayer.UnitySendMessage(callbackObjectName, callbackErrorMethodName, "Billing error: ${e.message}")
            }
        }
    }
}
