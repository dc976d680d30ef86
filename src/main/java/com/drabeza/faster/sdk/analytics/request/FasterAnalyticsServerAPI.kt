package com.drabeza.faster.sdk.analytics.request

import com.drabeza.faster.sdk.services.http.v2.HttpMethod
import java.util.UUID

/**
 * The Faster server's analytics paths: a device report (DeviceData) and a session report
 * (UpdateSessionRequestBody) of that device, each put at its ids.
 */
internal object FasterAnalyticsServerAPI {
    const val DEVICE_ID = "deviceId"
    const val SESSION_ID = "sessionId"
    const val DEVICE_PATH = "v1/analytics/devices/{$DEVICE_ID}"
    const val SESSION_PATH = "$DEVICE_PATH/sessions/{$SESSION_ID}"
    val DEVICE_METHOD = HttpMethod.PUT
    val SESSION_METHOD = HttpMethod.PUT

    fun devicePath(deviceId: UUID): String =
        DEVICE_PATH.replace("{$DEVICE_ID}", deviceId.toString())

    fun sessionPath(deviceId: UUID, sessionId: UUID): String =
        SESSION_PATH.replace("{$DEVICE_ID}", deviceId.toString()).replace("{$SESSION_ID}", sessionId.toString())
}
