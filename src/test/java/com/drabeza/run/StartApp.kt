/*
 * Runs the manifest's launcher activity against a FasterServerStandIn, waits until analytics has a
 * device id and the server has a session recorded for it, then prints what the start produced and
 * every request the server received.
 */
package com.drabeza.run

import android.app.Activity
import com.appsflyer.AppsFlyerLib
import com.drabeza.faster.server.FasterServerStandIn
import com.drabeza.playkids.pkcore.analytics.faster.FasterAnalyticsPlugin
import com.drabeza.testing.TestSupport
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Starts the app under Robolectric, as Android would, and prints what the start did.
 * Not a test: the README's start command runs it by name.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        // Robolectric has created the manifest's Application before this runs.
        val app = RuntimeEnvironment.getApplication()
        val server = FasterServerStandIn.forApp(app).start()
        try {
            println("Faster server stand-in listening on 127.0.0.1:${server.port}")
            println("Application: ${app.javaClass.name}")

            // The launcher intent comes from the manifest through Robolectric's package manager;
            // !! fails at once if none is declared.
            val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
            @Suppress("UNCHECKED_CAST")
            val launcher = Class.forName(launch.component!!.className) as Class<Activity>
            Robolectric.buildActivity(launcher, launch).setup()
            println("Launched: ${launcher.name}")

            // Allows 30 s rather than the default 10 s, and holds only once a device id exists and
            // the server has a session for it.
            TestSupport.waitUntil(30_000) {
                val deviceId = FasterAnalyticsPlugin.deviceId
                deviceId != null && server.analytics.sessions(deviceId).isNotEmpty()
            }
            println("Start mode: ${FasterAnalyticsPlugin.startMode}")
            println("Device id: ${FasterAnalyticsPlugin.deviceId}")
            println("Session id: ${FasterAnalyticsPlugin.sessionId}")
            println("AppsFlyer customer id: ${AppsFlyerLib.getInstance().customerUserId}")
            println("The server stand-in received:")
            server.received.forEach { println("  ${it.method} /${it.path} -> ${it.status}  ${it.body}") }
        } finally {
            // Stopped in finally, so the port is released even when the wait times out.
            server.stop()
        }
    }
}
