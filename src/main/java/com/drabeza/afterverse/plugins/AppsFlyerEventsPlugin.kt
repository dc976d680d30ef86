/*
 * Starts the AppsFlyer SDK, sends purchase and ad events to it, and keeps a per-device choice
 * about sharing event data with partners. start must run first, because it stores the context that
 * the logging and preference methods check. Until then, events are dropped and the sharing check
 * reports true. The conversion fields are public and mutable, and this object only reads them back
 * through its getters.
 */
package com.drabeza.afterverse.plugins

import android.content.Context
import android.content.SharedPreferences

import com.appsflyer.AppsFlyerLib
import com.drabeza.afterverse.base.CustomAppsFlyerConversionListener

/**
 * Class responsible to start AppsFlyer, log its events and manage its data sharing preferences.
 */
object AppsFlyerEventsPlugin : UnityPlugin() {
    private const val AF_DEV_KEY = "YOUR_APPSFLYER_DEV_KEY"
    private const val AF_SHARED_PREFERENCES_KEY = "AF_shared_preferences"
    private const val AF_THIRD_PARTY_SHARED_KEY = "apps_flyer_third_party_shared_preferences"

    /**
     * lateinit so that isInitialized can guard calls made before start, instead of letting them
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var applicationContext: Context
    var mediaSource : String? = null
    var campaign : String? = null
    var afStatus : String? = null
    var receivedInformation : Boolean = false

    fun start(context: Context) {
        applicationContext = context

        val conversionDataListener = CustomAppsFlyerConversionListener()

        // Tells the SDK to wait until a customer user ID is set before it starts reporting.
        AppsFlyerLib.getInstance().waitForCustomerUserId(true)
        AppsFlyerLib.getInstance().init(AF_DEV_KEY, conversionDataListener, applicationContext)

        // Runs after init so the filter applies to the configured SDK instance. It can only turn
        // partner sharing off and never turns it back on.
        disableDataSharingWithPartnersIfNecessary()
    }

    fun getUserMediaSource() : String? {
        return mediaSource
    }

    fun getUserCampaign() : String? {
        return campaign
    }

    fun getAFStatus() : String? {
        return afStatus
    }

    fun getIfInformationWasReceived() : Boolean {
        return receivedInformation
    }

    fun logPurchaseEvent(
        price: Float,
        currency: String,
        contentId: String,
        contentType: String
    ) {
        // Keys are AppsFlyer's predefined purchase parameter names, and price is stored as a Float
        // under af_revenue.
        val eventValue: MutableMap<String, Any> = HashMap()
        eventValue["af_revenue"] = price
        eventValue["af_content_type"] = contentType
        eventValue["af_content_id"] = contentId
        eventValue["af_currency"] = currency

        logAFEvent("af_purchase", eventValue)
    }

    fun logAdViewEvent(adType: String) {
        val eventValue: MutableMap<String, Any> = HashMap()
        eventValue["af_adrev_ad_type"] = adType

        logAFEvent("af_ad_view", eventValue)
    }

    fun logAdClickEvent(adType: String) {
        val eventValue: MutableMap<String, Any> = HashMap()
        eventValue["af_adrev_ad_type"] = adType

        logAFEvent("af_ad_click", eventValue)
    }

    fun disableDataSharingWithPartnersIfNecessary() {
        // The stored flag defaults to true, so the filter is set only after
        // setEventDataSharedToThirdParty(false) has been saved.
        if (!isEventDataSharedWithThirdParty()) {
            AppsFlyerLib.getInstance().setSharingFilterForAllPartners()
        }
    }

    private fun logAFEvent(type: String, eventValue: MutableMap<String, Any>) {
        // Events logged before start are silently discarded rather than queued.
        if (::applicationContext.isInitialized) {
            AppsFlyerLib.getInstance().logEvent(applicationContext, type, eventValue)
        }
    }

    fun isEventDataSharedWithThirdParty(): Boolean {
        return if (::applicationContext.isInitialized) {
            val sharedPreferences: SharedPreferences = applicationContext.getSharedPreferences(
                AF_SHARED_PREFERENCES_KEY,
                Context.MODE_PRIVATE
            )

            // A device that never stored a choice counts as sharing (true).
            sharedPreferences.getBoolean(AF_THIRD_PARTY_SHARED_KEY, true)
        } else {
            // Before start there is no context to read preferences from, so this assumes sharing.
            true
        }
    }

    /**
     * Storing the choice doesn't touch the SDK by itself. It takes effect the next time
     * disableDataSharingWithPartnersIfNecessary runs, for example from start.
     */
    fun setEventDataSharedToThirdParty(isShared: Boolean) {
        if (::applicationContext.isInitialized) {
            val sharedPreferences: SharedPreferences = applicationContext.getSharedPreferences(
                AF_SHARED_PREFERENCES_KEY,
                Context.MODE_PRIVATE
            )

            val sharedPreferencesEditor = sharedPreferences.edit()
            sharedPreferencesEditor.putBoolean(AF_THIRD_PARTY_SHARED_KEY, isShared)
            // apply writes to disk asynchronously, but the in-memory value is visible to the next
            // read right away.
            sharedPreferencesEditor.apply()
        }
    }

}
