/*
 * Converts a UUID to and from its standard text form for Room.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.localdb.converters

import androidx.room.TypeConverter
import java.util.UUID

/**
 * Stores a UUID as its text.
 */
object UUIDTypeConverter {
    @TypeConverter
    @JvmStatic
    fun toString(uuid: UUID?): String? = uuid?.toString()

    /**
     * UUID.fromString throws when the text is malformed. Null stays null.
     */
    @TypeConverter
    @JvmStatic
    fun fromString(text: String?): UUID? = text?.let { UUID.fromString(it) }
}
