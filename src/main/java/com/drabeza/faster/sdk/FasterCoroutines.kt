package com.drabeza.faster.sdk

import com.drabeza.faster.sdk.util.DispatcherProvider
import com.drabeza.faster.sdk.util.FasterDispatcherProvider
import com.drabeza.faster.sdk.util.Log

import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob

/**
 * scope is setup the first time the SDK is initiated,
 * in every other initialization to prevent creating a new instance
 */
internal object FasterCoroutines {
    lateinit var scope: CoroutineScope
    lateinit var dispatcherProvider: DispatcherProvider

    operator fun invoke(
        dispatcherProvider: DispatcherProvider = FasterDispatcherProvider(),
        exceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler),
            CoroutineExceptionHandler {
            override fun handleException(context: CoroutineContext, exception: Throwable) {
                Log.error(
                    """
                |
                |Uncaught exception in Faster CoroutineScope: 
                |Context: $context """.trimMargin(), exception
                )
            }
        },
    ): FasterCoroutines {
        //if the scope has already been initiated once, return the FasterCoroutines instance
        if (this::scope.isInitialized) return this

        scope = CoroutineScope(SupervisorJob() + dispatcherProvider.default() + exceptionHandler)
        this.dispatcherProvider = dispatcherProvider
        return this
    }
}
