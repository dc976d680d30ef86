/*
 * Keeps strings in the app-private preferences file FASTER_PREFERENCES. get answers null for a
 * missing key, and put and remove commit through apply: visible in memory at once, written to disk
 * later.
 */
package com.drabeza.faster.sdk.services.storage

import android.content.Context
import com.drabeza.faster.sdk.util.Log

/**
 * class SharedPreferencesService
 *
 * This service is responsible to interact with the SDK's shared preferences
 */
class SharedPreferencesService(context: Context) : Storage<String> {

    private val preferences = context.getSharedPreferences(FASTER_PREFERENCES, Context.MODE_PRIVATE)

    val permission = true

    init {
        Log.config("Service loaded: Shared Preferences")
    }

    override fun get(key: String): String? = preferences.getString(key, null)

    override fun put(key: String, data: String) {
        preferences.edit().putString(key, data).apply()
    }

    override fun remove(key: String) {
        preferences.edit().remove(key).apply()
    }

    companion object {
        const val FASTER_PREFERENCES = "faster_preferences"
    }
}
