package com.drabeza.faster.sdk.analytics.worker.request

import com.drabeza.faster.sdk.FasterCoroutines
import com.drabeza.faster.sdk.analytics.logger.FasterAnalyticsLogger
import com.drabeza.faster.sdk.services.http.FasterHttpClient
import com.drabeza.faster.sdk.services.http.v2.Request
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.io.IOException

/**
 * Sends the queued requests to the Faster server. Once started, every request added is sent at
 * once; one that could not be sent stays queued for the next flush of [RequestJobScheduler].
 */
internal class RequestWorker(
    private val queue: RequestQueue,
    private val httpClient: FasterHttpClient
) {
    private val flushing = Mutex()

    @Volatile
    private var started = false

    /** Starts sending: what waits in the queue, from this start or an earlier one, goes now. */
    fun start() {
        started = true
        flush()
    }

    /** Queues [request]; it is sent now when the worker has started, else at its start. */
    fun enqueue(request: Request) {
        queue.add(request)
        if (started) flush()
    }

    /** Sends the queued requests in order, one flush at a time; nothing before [start]. */
    fun flush(): Job? {
        if (!started) return null
        val coroutines = FasterCoroutines()
        return coroutines.scope.launch(coroutines.dispatcherProvider.io()) {
            flushing.withLock { sendQueued() }
        }
    }

    private fun sendQueued() {
        for (request in queue.snapshot()) {
            val code = try {
                httpClient.send(request).code
            } catch (e: IOException) {
                FasterAnalyticsLogger.warn("Faster server unreachable; requests wait for the next flush", e)
                return
            }
            when {
                code in 200..299 -> queue.remove(request)
                // The server may take it later: it stays, and so do the ones behind it.
                code == 408 || code == 429 || code >= 500 -> {
                    FasterAnalyticsLogger.warn("${request.method} ${request.path} answered $code; retried on the next flush")
                    return
                }
                // Refused as it is: sending it again would be refused again.
                else -> {
                    FasterAnalyticsLogger.error("${request.method} ${request.path} refused with $code; dropped")
                    queue.remove(request)
                }
            }
        }
    }
}
