package com.drabeza.faster.sdk.analytics.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.atomic.AtomicInteger

/**
 * Follows the app's activities to tell whether the app is in the foreground, that is whether
 * any of its activities is started. Activities started before it was built are not counted, so
 * build it before the calling activity starts.
 */
internal class LifecycleService(application: Application) : Application.ActivityLifecycleCallbacks {

    private val startedActivities = AtomicInteger(0)

    init {
        application.registerActivityLifecycleCallbacks(this)
    }

    fun isInForeground(): Boolean = startedActivities.get() > 0

    override fun onActivityStarted(activity: Activity) {
        startedActivities.incrementAndGet()
    }

    override fun onActivityStopped(activity: Activity) {
        while (true) {
            val count = startedActivities.get()
            if (count == 0 || startedActivities.compareAndSet(count, count - 1)) return
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
