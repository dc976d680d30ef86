/*
 * Keeps a lasting device UUID and optional device data. On construction it looks for the ID in
 * shared, internal, external and backup storage, in that order. If none of them holds a non-empty
 * value, it generates a new ID, and either way it writes the ID to all four. Device data is stored
 * as Moshi JSON in internal storage each time the data property is assigned, and getDevice
 * combines ID, data and install flag.
 */
package com.drabeza.faster.sdk.analytics.persistence

import android.content.Context
import com.drabeza.faster.sdk.analytics.logger.FasterAnalyticsLogger
import com.drabeza.faster.sdk.analytics.model.Device
import com.drabeza.faster.sdk.analytics.model.DeviceData
import com.drabeza.faster.sdk.analytics.service.IdGenerator
import com.drabeza.faster.sdk.extensions.androidId
import com.drabeza.faster.sdk.services.storage.Storage
import com.drabeza.faster.sdk.services.storage.StorageService
import com.drabeza.faster.sdk.services.storage.StorageType.BACKUP
import com.drabeza.faster.sdk.services.storage.StorageType.EXTERNAL
import com.drabeza.faster.sdk.services.storage.StorageType.INTERNAL
import com.drabeza.faster.sdk.services.storage.StorageType.SHARED
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.util.UUID

internal class DeviceStore(
    private val context: Context,
    private val storage: StorageService,
    moshi: Moshi
) {
    private val deviceJsonAdapter: JsonAdapter<DeviceData> = moshi.adapter(DeviceData::class.java)

    private val internalStorage = storage.take(INTERNAL)

    /**
     * The ID is fixed for the object's life and is assigned in init only after it has been written
     * to every storage.
     */
    val id: UUID

    /**
     * Each assignment writes through to internal storage: a value is stored as JSON under
     * DEVICE_DATA_KEY, and null deletes that key.
     */
    var data: DeviceData? = null
        set(value) {
            field = value
            if(value != null) {
                val json = deviceJsonAdapter.toJson(value)
                internalStorage.put(DEVICE_DATA_KEY, json)
            } else {
                internalStorage.remove(DEVICE_DATA_KEY)
            }
        }

    /**
     * This is true only when none of the four storages held a non-empty ID at construction.
     */
    val isNewInstall: Boolean

    init {
        val retrievedDeviceId: UUID? = retrieveStoredDeviceId(storage, context)
        val deviceId = retrievedDeviceId ?: IdGenerator.generate(context)

        // This runs even when an ID was found, so an ID found only in backup is copied back into
        // shared, internal and external storage.
        storeDeviceId(deviceId, storage, context)

        this.id = deviceId
        this.isNewInstall = retrievedDeviceId == null

        // Assigning through the setter writes the parsed JSON straight back, or removes the key
        // when nothing was parsed.
        data = getDeviceDataFromInternalStorage()

        FasterAnalyticsLogger.config("Service loaded: Device")
    }

    private fun getDeviceDataFromInternalStorage(): DeviceData? {
        return try {
            // An absent entry throws here and, like malformed JSON, ends in the catch, which
            // returns null.
            val json = internalStorage.get(DEVICE_DATA_KEY)!!
            deviceJsonAdapter.fromJson(json)
        } catch (throwable: Throwable) {
            FasterAnalyticsLogger.error("Error while parsing DeviceData json...", throwable)
            null
        }
    }

    /**
     * Returns null until device data is set, whatever the ID.
     */
    fun getDevice(): Device? {
        val data = this.data
        return if(data == null) null else Device(id, data, isNewInstall)
    }

    companion object {
        private const val DEVICE_ID_KEY = "faster_device_id"
        private const val DEVICE_DATA_KEY = "faster_device_data"

        private fun cloudDeviceIdKey(context: Context): String {
            return "${DEVICE_ID_KEY}_${androidId(context)}"
        }

        /**
         * An empty string counts as missing, so the lookup moves on to the next storage.
         */
        private fun Storage<String>.getIfNotEmpty(key: String): String? {
            val deviceId = get(key)
            return deviceId?.let { if(it.isNotEmpty()) it else null }
        }

        fun retrieveStoredDeviceId(
            storage: StorageService,
            context: Context
        ): UUID? {
            var deviceIdStr: String? = storage.take(SHARED).getIfNotEmpty(DEVICE_ID_KEY)
            if (deviceIdStr == null) {
                deviceIdStr = storage.take(INTERNAL).getIfNotEmpty(DEVICE_ID_KEY)
                if (deviceIdStr == null) {
                    deviceIdStr = storage.take(EXTERNAL).getIfNotEmpty(DEVICE_ID_KEY)
                    if (deviceIdStr == null) {
                        deviceIdStr = storage.take(BACKUP).getIfNotEmpty(cloudDeviceIdKey(context))
                    }
                }
            }

            // A stored string that is not a UUID makes fromString throw IllegalArgumentException
            // out of this method.
            return deviceIdStr?.let { UUID.fromString(it) }
        }

        private fun storeDeviceId(deviceId: UUID, storageService: StorageService, context: Context) {
            val deviceIdStr = deviceId.toString()
            storageService.take(SHARED).put(DEVICE_ID_KEY, deviceIdStr)
            storageService.take(INTERNAL).put(DEVICE_ID_KEY, deviceIdStr)
            storageService.take(EXTERNAL).put(DEVICE_ID_KEY, deviceIdStr)
            storageService.take(BACKUP).put(cloudDeviceIdKey(context), deviceIdStr)
        }
    }
}
