/*
 * Builds one session update from the stored session, the device id and the session properties
 * given at construction, and hands it to the request worker to queue instead of sending it. The
 * session store must already hold a session when start is called. Each call to start queues
 * another request with a fresh local timestamp.
 */
package com.drabeza.faster.sdk.analytics.worker.session

import com.drabeza.faster.sdk.analytics.model.requests.UpdateSessionRequestBody
import com.drabeza.faster.sdk.analytics.persistence.DeviceStore
import com.drabeza.faster.sdk.analytics.persistence.SessionStore
import com.drabeza.faster.sdk.analytics.request.FasterAnalyticsServerAPI
import com.drabeza.faster.sdk.analytics.worker.request.RequestWorker
import com.drabeza.faster.sdk.services.http.v2.MapRequestBody
import com.drabeza.faster.sdk.services.http.v2.Request
import java.util.Date

/**
 * Reports the current session of this device to the Faster server, with the properties the
 * game started with as its session properties.
 */
internal class SessionWorker(
    private val deviceStore: DeviceStore,
    private val sessionStore: SessionStore,
    private val requestWorker: RequestWorker,
    private val sessionProperties: Map<String, Any>
) {
    fun start() {
        // Throws IllegalStateException when the store has no session, and nothing is queued in
        // that case.
        val session = sessionStore.session ?: throw IllegalStateException("No session to report")
        // The local timestamp is the device clock at the moment start runs, and no NTP-corrected
        // time is sent.
        val body = UpdateSessionRequestBody(
            sessionId = session.id,
            sessionProperties = sessionProperties,
            localTimestamp = Date(),
            ntpLocalTimestamp = null
        )
        // This only queues the request. Whether and when it reaches the server is up to the
        // request worker.
        requestWorker.enqueue(
            Request(
                FasterAnalyticsServerAPI.SESSION_METHOD,
                FasterAnalyticsServerAPI.sessionPath(deviceStore.id, session.id),
                MapRequestBody(body.toMap())
            )
        )
    }
}
