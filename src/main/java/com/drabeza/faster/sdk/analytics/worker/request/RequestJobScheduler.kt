package com.drabeza.faster.sdk.analytics.worker.request

import android.content.Context
import android.os.Handler

/**
 * Flushes the request queue through [requestWorker] every buffer flush interval, on the app's
 * main looper, for as long as the process lives.
 */
internal class RequestJobScheduler(private val requestWorker: RequestWorker) {

    private var handler: Handler? = null
    private var interval = DEFAULT_BUFFER_FLUSH_INTERVAL

    private val flushJob = object : Runnable {
        override fun run() {
            requestWorker.flush()
            handler?.postDelayed(this, interval)
        }
    }

    /**
     * (Re)schedules the flushes every [bufferFlushInterval] ms, the first one an interval from
     * now; null or a non-positive interval takes [DEFAULT_BUFFER_FLUSH_INTERVAL].
     */
    @Synchronized
    fun schedule(context: Context, bufferFlushInterval: Long?) {
        interval = bufferFlushInterval?.takeIf { it > 0 } ?: DEFAULT_BUFFER_FLUSH_INTERVAL
        handler?.removeCallbacks(flushJob)
        handler = Handler(context.mainLooper).apply { postDelayed(flushJob, interval) }
    }

    companion object {
        const val DEFAULT_BUFFER_FLUSH_INTERVAL = 30_000L
    }
}
