package com.drabeza.faster.sdk.billing.integration.google.playstore

import kotlinx.coroutines.ExecutorCoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher
import java.util.concurrent.Executors

/**
 * Play Store billing work runs on one thread of its own, so billing callbacks are handled in order.
 */
internal object FasterPlayStore {
    val fasterPlayStoreBillingCoroutineContext: ExecutorCoroutineDispatcher =
        Executors.newSingleThreadExecutor { Thread(it, "faster-play-store-billing").apply { isDaemon = true } }
            .asCoroutineDispatcher()
}
