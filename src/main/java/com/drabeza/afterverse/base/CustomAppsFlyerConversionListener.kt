/*
 * Receives the AppsFlyer SDK's attribution callbacks and copies three conversion fields into
 * static properties of AppsFlyerEventsPlugin; failures are only logged.
 */
package com.drabeza.afterverse.base

import android.util.Log
import com.appsflyer.AppsFlyerConversionListener
import com.drabeza.afterverse.plugins.AppsFlyerEventsPlugin

class CustomAppsFlyerConversionListener : AppsFlyerConversionListener {
    private val LOG_TAG= "AppsFlyer_6.2.3"
    override fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?) {
        conversionData.run {
            this?.keys?.forEach { key ->
                Log.d(LOG_TAG, "key:  $key +  = ${this[key]}")
                // Only af_status, media_source and campaign are stored, each through toString, so
                // a null value is stored as the text "null"; other keys are only logged.
                when(key){
                    "af_status" -> AppsFlyerEventsPlugin.afStatus = this[key].toString()
                    "media_source" -> AppsFlyerEventsPlugin.mediaSource = this[key].toString()
                    "campaign" -> AppsFlyerEventsPlugin.campaign = this[key].toString()
                }
            }
        }
        // Set after the loop even when conversionData is null, so it records that the callback
        // arrived whether or not any fields came with it.
        AppsFlyerEventsPlugin.receivedInformation = true
    }

    override fun onConversionDataFail(errorMessage: String?) {
        Log.d(LOG_TAG, "error getting conversion data: $errorMessage")
    }

    override fun onAppOpenAttribution(conversionData: MutableMap<String, String>?) {}

    override fun onAttributionFailure(errorMessage: String?) {
        Log.d(LOG_TAG, "error onAttributionFailure : $errorMessage")
    }
}
