/*
 * Declares a Room database with a single table, the cached purchases. The SKU type, environment
 * and UUID converters let those fields be stored as text columns.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.localdb

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.drabeza.faster.sdk.billing.integration.google.playstore.localdb.converters.EnvironmentTypeConverter
import com.drabeza.faster.sdk.billing.integration.google.playstore.localdb.converters.UUIDTypeConverter
import com.drabeza.faster.sdk.billing.integration.google.playstore.localdb.converters.sku.SkuTypeConverter
import com.drabeza.faster.sdk.billing.integration.google.playstore.localdb.purchase.CachedPurchase
import com.drabeza.faster.sdk.billing.integration.google.playstore.localdb.purchase.CachedPurchaseDao

/**
 * The purchases billing keeps on the device. Room builds it from the generated PlayStoreLocalDb_Impl.
 */
@Database(entities = [CachedPurchase::class], version = 1, exportSchema = false)
@TypeConverters(SkuTypeConverter::class, EnvironmentTypeConverter::class, UUIDTypeConverter::class)
abstract class PlayStoreLocalDb : RoomDatabase() {
    /**
     * The DAO through which all reads and writes of cached purchases go.
     */
    abstract fun purchaseDao(): CachedPurchaseDao

    companion object {
        /**
         * The database file name. A different name opens a different file, and that file has none
         * of the purchases already cached.
         */
        const val NAME = "faster_play_store.db"
    }
}
