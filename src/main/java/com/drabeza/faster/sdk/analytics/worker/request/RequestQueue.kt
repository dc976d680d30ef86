/*
 * Keeps pending requests in memory and rewrites the whole list to internal storage after every add
 * and remove, so storage matches the last change. snapshot hands out a copy, so a caller can
 * iterate while others add or remove.
 */
package com.drabeza.faster.sdk.analytics.worker.request

import com.drabeza.faster.sdk.analytics.logger.FasterAnalyticsLogger
import com.drabeza.faster.sdk.services.http.v2.Request
import com.drabeza.faster.sdk.services.storage.StorageService
import com.drabeza.faster.sdk.services.storage.StorageType.INTERNAL
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

/**
 * The requests waiting to be sent, in the order they came, kept as JSON in internal storage so
 * that they survive the app's end. Bodies read back from storage are MapRequestBody.
 */
internal class RequestQueue(
    private val storage: StorageService,
    moshi: Moshi
) {
    private val requestsJsonAdapter: JsonAdapter<List<Request>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Request::class.java))

    /**
     * Loaded once at construction. A missing key gives an empty queue.
     */
    private val requests: MutableList<Request> = load()

    @Synchronized
    fun add(request: Request) {
        requests += request
        persist()
    }

    @Synchronized
    fun remove(request: Request) {
        // Matches by identity, so only the very object taken from snapshot goes. For example, of
        // two equal queued requests, only one is removed.
        requests.removeAll { it === request }
        persist()
    }

    @Synchronized
    fun snapshot(): List<Request> = requests.toList()

    private fun load(): MutableList<Request> {
        return try {
            storage.take(INTERNAL).get(REQUESTS_KEY)?.let { requestsJsonAdapter.fromJson(it) }.orEmpty().toMutableList()
        } catch (e: Exception) {
            FasterAnalyticsLogger.error("Error on retrieve queued requests from storage; they are dropped.", e)
            mutableListOf()
        }
    }

    private fun persist() {
        storage.take(INTERNAL).put(REQUESTS_KEY, requestsJsonAdapter.toJson(requests))
    }

    companion object {
        const val REQUESTS_KEY = "faster_requests"
    }
}
