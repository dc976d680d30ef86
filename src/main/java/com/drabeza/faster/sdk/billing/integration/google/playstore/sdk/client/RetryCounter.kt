package com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.client

import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts connection retries since the last successful setup.
 */
internal class RetryCounter {
    private val count = AtomicInteger(0)

    fun getAndIncrement(): Int = count.getAndIncrement()

    fun reset() = count.set(0)
}
