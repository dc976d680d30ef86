/*
 * Stand-in for the AppsFlyer SDK's entry point (com.appsflyer.AppsFlyerLib). The served SDK needs
 * referrer libraries that no registry here serves, so it cannot run. This one keeps what the app
 * hands it (dev key, conversion listener, whether it waits for and has a customer id, whether it
 * started, the partner sharing filter, each logged event in order) and logs what it does. It can
 * reach no attribution server, so it reports no conversion data on its own.
 */
package com.appsflyer

import android.content.Context
import android.util.Log

class AppsFlyerLib private constructor() {

    /** One logged in-app event: its name and values. */
    data class Event(val name: String, val values: Map<String, Any>?)

    var devKey: String? = null
        private set
    var conversionListener: AppsFlyerConversionListener? = null
        private set
    var isWaitingForCustomerUserId = false
        private set
    var customerUserId: String? = null
        private set
    var isStarted = false
        private set
    var isSharingFilteredForAllPartners = false
        private set

    private val logged = java.util.concurrent.CopyOnWriteArrayList<Event>()
    val events: List<Event> get() = logged.toList()

    fun waitForCustomerUserId(wait: Boolean) {
        isWaitingForCustomerUserId = wait
        Log.d(TAG, "waitForCustomerUserId: $wait")
    }

    fun init(devKey: String, listener: AppsFlyerConversionListener?, context: Context) {
        this.devKey = devKey
        conversionListener = listener
        Log.d(TAG, "init with dev key $devKey for ${context.packageName}")
    }

    fun start(context: Context) {
        if (devKey == null) {
            Log.e(TAG, "start before init: not started")
            return
        }
        isStarted = true
        Log.d(TAG, "start for ${context.packageName}")
        if (!isWaitingForCustomerUserId || customerUserId != null) logSession()
    }

    fun setCustomerIdAndLogSession(id: String, context: Context) {
        customerUserId = id
        Log.d(TAG, "customer id $id for ${context.packageName}")
        if (isStarted) logSession()
    }

    fun logEvent(context: Context, eventName: String, eventValues: Map<String, Any>?) {
        logged += Event(eventName, eventValues?.toMap())
        Log.d(TAG, "event $eventName $eventValues for ${context.packageName}")
    }

    fun setSharingFilterForAllPartners() {
        isSharingFilteredForAllPartners = true
        Log.d(TAG, "sharing filter set for all partners")
    }

    /** A start waiting for the customer id reports its session only once the id comes. */
    private fun logSession() {
        Log.d(TAG, "session logged (no attribution server is reachable, so no conversion data)")
    }

    companion object {
        private const val TAG = "AppsFlyerStandIn"
        private var instance: AppsFlyerLib? = null

        @JvmStatic
        @Synchronized
        fun getInstance(): AppsFlyerLib = instance ?: AppsFlyerLib().also { instance = it }
    }
}
