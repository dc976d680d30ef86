/*
 * Wraps the Play Billing client so callers can suspend on one shared billing dispatcher while the
 * class keeps the connection alive. Each public call goes through execute, which moves to that
 * dispatcher, starts a connection if the client is not ready, waits the policy's task delay, and
 * then runs the task. Callback-style Play APIs are either bridged with CompletableDeferred and
 * awaited, or forwarded to the delegate through launch. A disconnect triggers connect, which backs
 * off exponentially using retryCounter, and a successful setup resets that counter and notifies
 * the delegate. Billing flows are posted to the main looper through a Handler.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.client

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.drabeza.faster.sdk.billing.integration.google.playstore.FasterPlayStore
import com.drabeza.faster.sdk.billing.integration.google.playstore.logger.FasterBillingGooglePlayStoreLogger
import com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.client.delegates.PlayStoreClientDelegate
import com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.extensions.isSuccessful
import com.drabeza.faster.sdk.billing.integration.google.playstore.utils.launchCoroutine
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.math.pow

internal class PlayStoreClient(
        context: Context,
        internal val delegate: PlayStoreClientDelegate,
        private val retryPolicy: RetryPolicy) : BillingClientStateListener, PurchasesUpdatedListener {

    /**
     * Shared by connect, which increments it on each attempt, and by a successful setup, which
     * resets it. Backoff therefore grows only across consecutive reconnections that have not yet
     * succeeded.
     */
    private val retryCounter = RetryCounter()

    /**
     * This instance is the purchases listener here, and startConnection also passes it as the
     * state listener, so every Play callback lands in this class.
     */
    internal val billingClient: BillingClient =
            BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build()

    internal val coroutineContext: ExecutorCoroutineDispatcher =
            FasterPlayStore.fasterPlayStoreBillingCoroutineContext

    /**
     * execute runs tasks on the billing dispatcher, so the flow is handed to the main looper. The
     * handler casts msg.obj without checking msg.what, so it expects only LaunchBillingFlowParams
     * messages.
     */
    private val launchBillingFlowHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val params = msg.obj as LaunchBillingFlowParams
            billingClient.launchBillingFlow(params.activity, params.billingFlowParams)
        }
    }

    /**
     * Returns once the message is posted, without waiting for the flow. The purchase outcome
     * arrives later through onPurchasesUpdated.
     */
    suspend fun launchBillingFlow(activity: Activity, billingFlowParams: BillingFlowParams) =
            execute {
                val params = LaunchBillingFlowParams(activity, billingFlowParams)
                launchBillingFlowHandler.obtainMessage(HANDLER_MESSAGE_CODE, params).sendToTarget()
            }

    suspend fun querySkuDetails(
            type: String,
            skus: List<String>,
            delegate: suspend (BillingResult, List<SkuDetails>) -> Unit) =
            execute {
                val params = SkuDetailsParams.newBuilder().setType(type).setSkusList(skus).build()
                val deferred = CompletableDeferred<Pair<BillingResult, List<SkuDetails>>>()
                // A null details list is turned into an empty list, so the delegate always gets a
                // non-null list, even on failure.
                billingClient.querySkuDetailsAsync(params) { result, details ->
                    deferred.complete(result to details.orEmpty())
                }
                val (result, details) = deferred.await()
                delegate(result, details)
            }

    /**
     * The LiveData is returned as soon as the query has been started. It gets a value only on a
     * successful result, and on failure it never emits.
     */
    suspend fun queryPurchaseHistoryAsync(): LiveData<List<PurchaseHistoryRecord>> {
        FasterBillingGooglePlayStoreLogger.debug("About to query purchase history async")
        val data = MutableLiveData<List<PurchaseHistoryRecord>>()
        execute {
            billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP) { result, records ->
                if (result.isSuccessful()) {
                    data.postValue(records.orEmpty())
                }
            }
        }
        return data
    }

    suspend fun queryPurchases(processPurchases: suspend (List<Purchase>) -> Unit) =  execute {
        FasterBillingGooglePlayStoreLogger.debug("About to query purchases")
        val inapp = queryPurchasesAsync(BillingClient.SkuType.INAPP)
        FasterBillingGooglePlayStoreLogger.debug("Found inapp purchases $inapp")
        // Subscriptions are queried only when the feature check succeeds. A failed query for
        // either type adds nothing, so the processor may get an empty list on errors.
        val subs = if (isSubscriptionSupported()) {
                queryPurchasesAsync(BillingClient.SkuType.SUBS)
            } else {
                emptyList<Purchase>()
            }
        FasterBillingGooglePlayStoreLogger.debug("Found subscription purchases $subs")
        processPurchases(inapp + subs)
    }

    suspend fun acknowledgePurchase(purchase: Purchase) =
        execute {
            val params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            // Play's answer goes to the delegate. The call returns without waiting for the
            // acknowledgement to complete.
            billingClient.acknowledgePurchase(params) { launch { delegate.onAcknowledgePurchaseResponse(it, purchase) } }
        }

    suspend fun consumePurchase(purchase: Purchase) =
        execute {
            val params = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
            // Play's answer goes to the delegate, as with acknowledgement.
            billingClient.consumeAsync(params) { result, _ -> launch { delegate.onConsumeResponse(result, purchase) } }
        }

    /**
     * Each disconnect schedules another connect on the billing dispatcher. connect decides whether
     * any retries remain.
     */
    override fun onBillingServiceDisconnected() {
        launch { connect() }
    }

    override fun onBillingSetupFinished(billingResult: BillingResult) {
        launch {
            val resultCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            // Only OK resets the retry counter. The other branches only notify or log, and further
            // retries come only from disconnect callbacks.
            when (billingResult.responseCode) {
                BillingClient.BillingResponseCode.OK -> {
                    retryCounter.reset()
                    delegate.onSuccessfulBillingSetup()
                }
                BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> {
                    FasterBillingGooglePlayStoreLogger.warn("Play Store billing is not available on this device")
                    delegate.onBillingUnavailable()
                }
                BillingClient.BillingResponseCode.DEVELOPER_ERROR -> {
                    FasterBillingGooglePlayStoreLogger.debug("There was a developer error: $resultCode")
                    FasterBillingGooglePlayStoreLogger.debug(debugMessage)
                }
                else -> {
                    FasterBillingGooglePlayStoreLogger.warn("There was an error trying to connect to Play Store: $resultCode")
                    FasterBillingGooglePlayStoreLogger.warn(debugMessage)
                }
            }
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        launch { delegate.onPurchasesUpdated(billingResult, purchases) }
    }

    /**
     * Any non-OK result becomes an empty list, so callers cannot tell a failed query from having
     * no purchases.
     */
    internal suspend fun queryPurchasesAsync(skuType: String): List<Purchase> {
        val deferred = CompletableDeferred<Pair<BillingResult, MutableList<Purchase>>>()
        billingClient.queryPurchasesAsync(skuType) { result, purchases ->
            deferred.complete(result to purchases)
        }

        val (result, purchases) = deferred.await()
        return if (result.responseCode == BillingClient.BillingResponseCode.OK) purchases else emptyList()
    }

    internal suspend fun execute(task: suspend () -> Unit) =
            withContext(coroutineContext) {
                withPlayStoreRetry(task)
            }

    /**
     * Fire-and-forget counterpart of execute, for Play callbacks that cannot suspend. Errors are
     * left to launchCoroutine.
     */
    private fun launch(task: suspend () -> Unit) {
        launchCoroutine(coroutineContext) {
            withPlayStoreRetry(task)
        }
    }

    // Gives a freshly started connection some time before running the task
    internal suspend fun withPlayStoreRetry(task: suspend () -> Unit) {
        // The delay applies only when a new connection was just started, because startConnection
        // returns before setup finishes. If the client is already ready, the task runs at once.
        if (connectToPlayBillingService()) {
            delay(retryPolicy.taskDelay)
        }
        task()
    }

    // Reconnects with exponential backoff, up to the policy's maximum retries
    internal suspend fun connect() = withContext(coroutineContext) {
        // The counter is incremented even when no attempt is made, so once it reaches maxRetry no
        // reconnection happens until a successful setup resets it.
        val currentRetry = retryCounter.getAndIncrement()
        if (currentRetry < retryPolicy.maxRetry) {
            // Delay is 2^retry times baseDelayMillis. For example, with baseDelayMillis 500,
            // retries 0, 1 and 2 wait 500, 1000 and 2000 ms.
            val delayBasedOnCurrentRetry =
                    (2.0.pow(currentRetry.toDouble()).toFloat() * retryPolicy.baseDelayMillis).toLong()

            delay(delayBasedOnCurrentRetry)

            connectToPlayBillingService()
        }
        Unit
    }

    /**
     * Returns true only when a new connection attempt was started. withPlayStoreRetry uses that
     * result to decide whether to wait.
     */
    private fun connectToPlayBillingService(): Boolean {
        FasterBillingGooglePlayStoreLogger.info("About to connect to Google Play Billing Service")
        return if (!billingClient.isReady) {
            billingClient.startConnection(this)
            true
        } else {
            false
        }
    }

    /**
     * Any non-successful feature response is treated as "not supported", and a warning is logged.
     */
    internal fun isSubscriptionSupported(): Boolean {
        val featureSupported =
            billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS)
        val successful = featureSupported.isSuccessful()
        if (!successful) {
            FasterBillingGooglePlayStoreLogger.warn("Error while verifying if subscriptions are supported")
        }
        return successful
    }

    /**
     * Carries both launch arguments in the single Message.obj slot.
     */
    private data class LaunchBillingFlowParams(
            val activity: Activity,
            val billingFlowParams: BillingFlowParams)

    companion object {
        /**
         * The only message code this handler receives.
         */
        private const val HANDLER_MESSAGE_CODE = 0
    }
}
