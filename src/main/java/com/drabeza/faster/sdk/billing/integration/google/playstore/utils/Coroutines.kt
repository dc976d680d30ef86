package com.drabeza.faster.sdk.billing.integration.google.playstore.utils

import com.drabeza.faster.sdk.billing.integration.google.playstore.logger.FasterBillingGooglePlayStoreLogger
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

private val billingErrorHandler = CoroutineExceptionHandler { _, exception ->
    FasterBillingGooglePlayStoreLogger.error("Uncaught error in billing task", exception)
}

/**
 * Starts [block] in [context] on its own; a failure is logged, not thrown at the caller.
 */
internal fun launchCoroutine(context: CoroutineContext, block: suspend CoroutineScope.() -> Unit): Job =
    CoroutineScope(context + SupervisorJob() + billingErrorHandler).launch(block = block)
