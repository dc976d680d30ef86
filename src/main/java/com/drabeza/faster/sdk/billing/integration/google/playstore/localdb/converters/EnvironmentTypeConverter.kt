/*
 * Converts an Environment to and from its enum name for Room.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.localdb.converters

import androidx.room.TypeConverter
import com.drabeza.faster.sdk.billing.model.Environment

/**
 * Stores an environment as its name.
 */
object EnvironmentTypeConverter {
    @TypeConverter
    @JvmStatic
    fun toString(environment: Environment?): String? = environment?.name

    /**
     * Environment.valueOf throws IllegalArgumentException for a stored name that no Environment
     * has. Null stays null.
     */
    @TypeConverter
    @JvmStatic
    fun fromString(name: String?): Environment? = name?.let { Environment.valueOf(it) }
}
