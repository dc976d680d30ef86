package com.drabeza.faster.sdk.services.storage

import android.content.Context
import android.os.Build

/**
 * class StorageService (Singleton)
 *
 * The goal of this class is to organize the storage services which can be used by the SDK
 * in order to save offline data, taking a consistent storage strategy,
 * trying to find an available and allowed storage service.
 *
 * After getting an available service, you can perform [put], [get] and [remove] operations.
 *
 * Currently, the SDK supports follow storage services:
 * - Internal Storage
 * - Shared Preferences
 * - External Storage (SD Card)
 * - Backup
 */
class StorageService private constructor(context: Context) {

    /**
     * All four services are built eagerly, and each one fixes its permission at construction.
     */
    private val internal = InternalStorageService(context)
    private val shared = SharedPreferencesService(context)
    private val external = ExternalStorageService(context)
    private val backup = BackupStorageService(context)

    /**
     * This method returns an instance of an available service,
     * iterating on the methods by storage preferences
     *
     * Change storage preferences order in order to include new storage services on the chain
     */
    fun take(storageType: StorageType): Storage<String> {
        return when (storageType) {
            StorageType.INTERNAL -> {
                if (internal.permission) internal else take(StorageType.SHARED)
            }
            StorageType.SHARED -> {
                if (shared.permission) shared else throw IllegalStateException("No available storage service")
            }
            StorageType.EXTERNAL -> {
                // External storage is only used up to API 23 (M). Newer devices always fall back
                // to internal storage.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M && external.permission) {
                    external
                } else {
                    take(StorageType.INTERNAL)
                }
            }
            StorageType.BACKUP -> {
                if (backup.permission) backup else take(StorageType.EXTERNAL)
            }
        }
    }

    /** Retrieves data from an available storage service */
    fun get(storageType: StorageType, key: String): String? = take(storageType).get(key)

    /** Saves data into an available storage service */
    fun put(storageType: StorageType, key: String, data: String) = take(storageType).put(key, data)

    /** Removes data from an available storage service */
    fun remove(storageType: StorageType, key: String) = take(storageType).remove(key)

    companion object {
        private var instance: StorageService? = null

        // The first Context builds the instance. Later calls return that instance and ignore their
        // Context argument.
        @Synchronized
        fun getInstance(context: Context): StorageService {
            instance = if (instance == null) StorageService(context) else instance
            return instance!!
        }
    }

}
