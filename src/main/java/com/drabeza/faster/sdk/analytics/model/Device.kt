package com.drabeza.faster.sdk.analytics.model

import java.util.UUID

/**
 * The device as analytics knows it: its id, which survives reinstalls, and its data.
 * [isNewInstall] is true when no storage held an id before this start.
 */
data class Device(
    val id: UUID,
    val data: DeviceData,
    val isNewInstall: Boolean
)
