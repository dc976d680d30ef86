package com.drabeza.faster.sdk.analytics.model

/** A place on Earth in degrees, as a session report may carry it. */
data class GeoPoint(
    val latitude: Double,
    val longitude: Double
) {
    fun toMap(): Map<String, Any?> {
        return mapOf(
            "latitude" to latitude,
            "longitude" to longitude
        )
    }
}
