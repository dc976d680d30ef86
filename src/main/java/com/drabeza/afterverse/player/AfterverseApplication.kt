/*
 * Application entry point that registers itself for activity lifecycle callbacks, then starts
 * AppsFlyerEventsPlugin and after it the AppsFlyer SDK, once per process. The callbacks keep two
 * static references in the companion. One is the activity most recently created, started or
 * resumed. The other is the live UnityPlayerActivity, which is cleared only when that activity is
 * destroyed.
 */
package com.drabeza.afterverse.player

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.multidex.MultiDexApplication
import com.appsflyer.AppsFlyerLib
import com.drabeza.afterverse.plugins.AppsFlyerEventsPlugin

class AfterverseApplication : MultiDexApplication(), Application.ActivityLifecycleCallbacks {

    override fun onCreate() {
        super.onCreate()
        registerActivityLifecycleCallbacks(this)
        AppsFlyerEventsPlugin.start(applicationContext)
        AppsFlyerLib.getInstance().start(this)
    }

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
        if (activity is UnityPlayerActivity) {
            unityActivity = activity
        }
    }

    /**
     * Only the Unity reference is cleared here; currentActivity keeps whatever was last assigned.
     */
    override fun onActivityDestroyed(activity: Activity) {
        if (activity is UnityPlayerActivity) {
            unityActivity = null
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
        if (activity is UnityPlayerActivity) {
            unityActivity = activity
        }
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
        if (activity is UnityPlayerActivity) {
            unityActivity = activity
        }
    }

    companion object {
        var currentActivity: Activity? = null

        /**
         * Null from the destruction of the Unity activity until another one is created, started or
         * resumed, so readers must handle null.
         */
        var unityActivity: UnityPlayerActivity? = null
    }
}
