/*
 * Holds the current analytics session and persists it as Moshi JSON under SESSION_KEY in internal
 * storage. The constructor restores any stored session, and each later assignment writes the JSON
 * or, for null, removes the key.
 */
package com.drabeza.faster.sdk.analytics.persistence

import com.drabeza.faster.sdk.analytics.logger.FasterAnalyticsLogger
import com.drabeza.faster.sdk.analytics.model.Session
import com.drabeza.faster.sdk.services.storage.StorageService
import com.drabeza.faster.sdk.services.storage.StorageType.INTERNAL
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

internal class SessionStore(
    private val storage: StorageService,
    moshi: Moshi
) {
    private val sessionJsonAdapter: JsonAdapter<Session> = moshi.adapter(Session::class.java)

    var session: Session? = null
        set(value) {
            // The field is updated before storage is written, so if put throws, the new value
            // still stays in memory.
            field = value
            if(value != null) {
                val json = sessionJsonAdapter.toJson(value)
                storage.take(INTERNAL).put(SESSION_KEY, json)
            } else {
                storage.take(INTERNAL).remove(SESSION_KEY)
            }
        }

    init {
        try {
            // Only a present entry is parsed, and assigning through the setter writes the restored
            // JSON straight back.
            storage.take(INTERNAL).get(SESSION_KEY)?.let {
                session = sessionJsonAdapter.fromJson(it)
            }
        } catch (e: Exception) {
            // Only this message is logged, not the exception, and the session stays null.
            FasterAnalyticsLogger.error("Error on retrieve session from storage.\nSession will be null and should be recreated by installation flow.")
        }

        FasterAnalyticsLogger.config("Service loaded: Session")
    }

    companion object {
        const val SESSION_KEY = "faster_session"
    }
}
