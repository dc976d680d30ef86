/*
 * Converts a SkuType to and from its code for Room.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.localdb.converters.sku

import androidx.room.TypeConverter
import com.drabeza.faster.sdk.billing.integration.google.playstore.model.sku.SkuType

/**
 * Stores a SKU type as its code.
 */
object SkuTypeConverter {
    @TypeConverter
    @JvmStatic
    fun toString(skuType: SkuType?): String? = skuType?.code

    /**
     * The result for a code that no SkuType has comes from SkuType.findByCode. Null stays null.
     */
    @TypeConverter
    @JvmStatic
    fun toSkuType(code: String?): SkuType? = code?.let { SkuType.findByCode(it) }
}
