package com.drabeza.faster.sdk.account.model

/**
 * The device an auth session is created on.
 */
data class DeviceInfo(
    val deviceId: String,
    val model: String,
    val osVersion: String
)
