package com.drabeza.faster.sdk.services.storage

/** One place the SDK can keep data under keys. */
interface Storage<T> {
    fun get(key: String): T?
    fun put(key: String, data: T)
    fun remove(key: String)
}

enum class StorageType {
    INTERNAL, SHARED, EXTERNAL, BACKUP
}
