package com.drabeza.faster.sdk.analytics.service

import android.content.Context
import com.drabeza.faster.sdk.analytics.model.Device
import com.drabeza.faster.sdk.analytics.model.DeviceData
import com.drabeza.faster.sdk.analytics.persistence.DeviceStore
import com.drabeza.faster.sdk.analytics.request.FasterAnalyticsServerAPI
import com.drabeza.faster.sdk.analytics.worker.request.RequestWorker
import com.drabeza.faster.sdk.services.http.v2.Request

/**
 * Keeps the device data in [DeviceStore] current and reports it to the Faster server.
 */
class DeviceService internal constructor(
    private val context: Context,
    private val deviceStore: DeviceStore,
    private val requestWorker: RequestWorker
) {
    /**
     * Stores the data of this device under the stored (or new) device id. With [trackInstall]
     * the device is reported to the server as well.
     */
    fun create(trackInstall: Boolean): Device {
        val data = DeviceData.from(context)
        deviceStore.data = data
        if (trackInstall) report(data)
        return Device(deviceStore.id, data, deviceStore.isNewInstall)
    }

    /**
     * Compares the stored device data with the device as it is now (an app update, a system
     * update); when they differ, stores and reports the new data.
     *
     * @return whether the stored device data changed
     */
    fun refresh(): Boolean {
        val data = DeviceData.from(context)
        if (data == deviceStore.data) return false
        deviceStore.data = data
        report(data)
        return true
    }

    private fun report(data: DeviceData) {
        requestWorker.enqueue(
            Request(FasterAnalyticsServerAPI.DEVICE_METHOD, FasterAnalyticsServerAPI.devicePath(deviceStore.id), data)
        )
    }
}
