/*
 * Room queries over the play_store_purchase table.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.localdb.purchase

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface CachedPurchaseDao {
    /**
     * Conflicts are on the purchase token, so inserting a token a second time keeps only the newer
     * row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(purchase: CachedPurchase)

    /**
     * This only sets the flag. A token with no row changes nothing.
     */
    @Query("UPDATE play_store_purchase SET acknowledged = 1 WHERE purchase_token = :purchaseToken")
    fun acknowledgePurchase(purchaseToken: String)

    @Query("SELECT * FROM play_store_purchase")
    fun getAll(): List<CachedPurchase>

    /**
     * Returns null when no row has this token.
     */
    @Query("SELECT * FROM play_store_purchase WHERE purchase_token = :token")
    fun getByPurchaseToken(token: String): CachedPurchase?
}
