/*
 * Part of the Faster server stand-in (see FasterServerStandIn): the analytics routes.
 * Keeps the device and session reports the SDK sends, per device id and session id.
 */
package com.drabeza.faster.server

import com.drabeza.faster.sdk.analytics.model.DeviceData
import com.drabeza.faster.sdk.analytics.model.requests.UpdateSessionRequestBody
import com.drabeza.faster.sdk.analytics.request.FasterAnalyticsServerAPI
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class AnalyticsRoutes(server: FasterServerStandIn) {

    private val deviceReports = ConcurrentHashMap<String, DeviceData>()
    private val sessionReports = ConcurrentHashMap<String, MutableMap<String, UpdateSessionRequestBody>>()

    /** The last data reported for each device id. */
    val devices: Map<String, DeviceData> get() = deviceReports.toMap()

    /** The last report of each session of [deviceId], by session id. */
    fun sessions(deviceId: String): Map<String, UpdateSessionRequestBody> =
        sessionReports[deviceId]?.toMap().orEmpty()

    init {
        server.route(FasterAnalyticsServerAPI.DEVICE_METHOD.name, FasterAnalyticsServerAPI.DEVICE_PATH) { call ->
            val deviceId = call.params.getValue(FasterAnalyticsServerAPI.DEVICE_ID)
            val data = try {
                UUID.fromString(deviceId)
                call.read(DeviceData::class.java)
            } catch (e: Exception) {
                return@route server.error(400, "Invalid device report: ${e.message}")
            }
            val known = deviceReports.put(deviceId, data) != null
            FasterServerStandIn.Answer(if (known) 200 else 201, data)
        }

        server.route(FasterAnalyticsServerAPI.SESSION_METHOD.name, FasterAnalyticsServerAPI.SESSION_PATH) { call ->
            val deviceId = call.params.getValue(FasterAnalyticsServerAPI.DEVICE_ID)
            val sessionId = call.params.getValue(FasterAnalyticsServerAPI.SESSION_ID)
            val body = try {
                UUID.fromString(deviceId)
                call.read(UpdateSessionRequestBody::class.java)
            } catch (e: Exception) {
                return@route server.error(400, "Invalid session report: ${e.message}")
            }
            if (body.sessionId.toString() != sessionId) {
                return@route server.error(400, "Session id ${body.sessionId} does not match the path's $sessionId")
            }
            val sessions = sessionReports.getOrPut(deviceId) { ConcurrentHashMap() }
            val known = sessions.put(sessionId, body) != null
            FasterServerStandIn.Answer(if (known) 200 else 201, body.toMap())
        }
    }
}
