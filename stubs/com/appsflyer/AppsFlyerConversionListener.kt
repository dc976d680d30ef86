/*
 * Stand-in for the AppsFlyer SDK's conversion listener (com.appsflyer), whose SDK cannot run here
 * (see AppsFlyerLib). The SDK calls these with the attribution answers; here a run or a test
 * plays the SDK's part by calling them.
 */
package com.appsflyer

interface AppsFlyerConversionListener {
    fun onConversionDataSuccess(conversionData: MutableMap<String, Any>?)
    fun onConversionDataFail(errorMessage: String?)
    fun onAppOpenAttribution(conversionData: MutableMap<String, String>?)
    fun onAttributionFailure(errorMessage: String?)
}
