/*
 * Stand-in for Firebase Analytics (com.google.firebase.analytics), which no registry here serves.
 * One instance per process, as the real one; it keeps the user properties set on it (a null value
 * clears one) and logs each change.
 */
package com.google.firebase.analytics

import android.content.Context
import android.util.Log

class FirebaseAnalytics private constructor() {
    private val properties = java.util.concurrent.ConcurrentHashMap<String, String>()
    val userProperties: Map<String, String> get() = properties.toMap()

    fun setUserProperty(name: String, value: String?) {
        if (value == null) properties.remove(name) else properties[name] = value
        Log.d(TAG, "user property $name = $value")
    }

    companion object {
        private const val TAG = "FirebaseAnalyticsStandIn"
        private var instance: FirebaseAnalytics? = null

        @JvmStatic
        @Synchronized
        fun getInstance(context: Context): FirebaseAnalytics =
            instance ?: FirebaseAnalytics().also {
                instance = it
                Log.d(TAG, "instance for ${context.packageName}")
            }
    }
}
