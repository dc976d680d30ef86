/*
 * Retry settings, where defaultPolicy gives five retries, a 500 ms base delay and a task delay of
 * 2000.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.sdk.client

internal data class RetryPolicy(
    val maxRetry: Int,
    val baseDelayMillis: Long,
    val taskDelay: Long,
) {
    companion object {

        fun defaultPolicy(): RetryPolicy {
            return RetryPolicy(
                maxRetry = 5,
                baseDelayMillis = 500,
                taskDelay = 2000,
            )
        }
    }
}
