/*
 * Carries the fields of a session update and flattens them into a map that serves as an HTTP
 * request body.
 */
package com.drabeza.faster.sdk.analytics.model.requests

import com.drabeza.faster.sdk.analytics.model.GeoPoint
import com.drabeza.faster.sdk.services.http.v1.RequestBody
import java.util.Date
import java.util.UUID

class UpdateSessionRequestBody(
    val sessionId: UUID,
    val userId: String? = null,
    val geoPoint: GeoPoint? = null,
    val sessionProperties: Map<String, Any> = emptyMap(),
    val localTimestamp: Date,
    val ntpLocalTimestamp: Date?
) : RequestBody {

    override fun toMap(): Map<String, Any?> {
        // Null userId, geoPoint and ntpLocalTimestamp stay in the map as null entries. The dates
        // go in as Date objects, and only the UUID is turned into a string.
        return mapOf(
            "sessionId" to sessionId.toString(),
            "userId" to userId,
            "geoPoint" to geoPoint?.toMap(),
            "sessionProperties" to sessionProperties,
            "localTimestamp" to localTimestamp,
            "ntpLocalTimestamp" to ntpLocalTimestamp
        )
    }
}
