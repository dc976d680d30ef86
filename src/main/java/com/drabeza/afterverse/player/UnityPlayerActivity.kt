/*
 * Hosts the Unity player in an activity without a title bar. It forwards lifecycle, configuration,
 * focus, memory and input events to UnityPlayer, and it starts the analytics, billing and identity
 * plugins when it is created. The player is built in onCreate, and every later callback
 * dereferences it with !!, so they rely on onCreate having run first. When the analytics plugin
 * runs its callback, its device and session ids go to AppsFlyer and Firebase. The companion lets
 * other code send messages into Unity by game object and method name.
 */
package com.drabeza.afterverse.player

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.os.Process
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Window
import com.appsflyer.AppsFlyerLib
import com.google.firebase.analytics.FirebaseAnalytics
import com.drabeza.faster.sdk.extensions.packageInfo
import com.drabeza.faster.sdk.extensions.versionCode
import com.drabeza.playkids.pkcore.account.identityprovider.games.faster.FasterGamesIdentityProviderPlugin
import com.drabeza.playkids.pkcore.analytics.faster.FasterAnalyticsPlugin
import com.drabeza.playkids.pkcore.billing.faster.FasterBillingPlugin
import com.unity3d.player.IUnityPlayerLifecycleEvents
import com.unity3d.player.MultiWindowSupport
import com.unity3d.player.UnityPlayer

@SuppressLint("Registered")
@Suppress("UNUSED_PARAMETER")
class UnityPlayerActivity : Activity(), IUnityPlayerLifecycleEvents {
    protected var mUnityPlayer: UnityPlayer? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // A player still held from an earlier onCreate is quit before a new one replaces it.
        if (mUnityPlayer != null) {
            mUnityPlayer?.quit()
            mUnityPlayer = null
        }
        // requestWindowFeature has to come before any content is set, and here it also precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        super.onCreate(savedInstanceState)
        // The activity is both the context and the IUnityPlayerLifecycleEvents receiver, so unload
        // and quit notifications come back to the overrides below.
        mUnityPlayer = UnityPlayer(this, this)
        setContentView(mUnityPlayer)
        mUnityPlayer!!.requestFocus()
        integratedApisSetup()
    }

    // Starts the analytics, billing and identity plugins
    private fun integratedApisSetup() {
        // The block reads sessionId and deviceId when the plugin invokes it, not when start is
        // called.
        FasterAnalyticsPlugin.start(this, properties) {
            val session = FasterAnalyticsPlugin.sessionId

            // With deviceId abc and session s1, this gives fstr_device_id=abc;fstr_session_id=s1.
            val customerUserId = "fstr_device_id=${FasterAnalyticsPlugin.deviceId};fstr_session_id=$session"
            AppsFlyerLib.getInstance().setCustomerIdAndLogSession(customerUserId, this)
            FirebaseAnalytics.getInstance(this).setUserProperty("fstr_session_id", session)
        }

        FasterBillingPlugin.start(this)

        FasterGamesIdentityProviderPlugin.start(this)
    }

    /**
     * Rebuilt on each read, with a null versionName or versionCode replaced by not-found, for
     * example {version=not-found, versionCode=42}.
     */
    private val properties: Map<String, String>
        get() {
            val properties = mutableMapOf<String, String>()
            properties["version"] = packageInfo().versionName ?: "not-found"
            properties["versionCode"] = versionCode ?: "not-found"
            return properties
        }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is passed to the identity plugin, whatever its request code.
        FasterGamesIdentityProviderPlugin.handleSignInResult(requestCode, data)
    }

    override fun onUnityPlayerUnloaded() {
        // When Unity unloads, the task goes to the background rather than the activity finishing.
        moveTaskToBack(true)
    }

    override fun onUnityPlayerQuitted() {
        // When Unity quits, the whole process is killed, which also drops the application's static
        // activity references.
        Process.killProcess(Process.myPid())
    }

    override fun onNewIntent(intent: Intent) {
        // setIntent makes later getIntent calls return the new intent, and after that the intent
        // is handed to Unity.
        setIntent(intent)
        mUnityPlayer!!.newIntent(intent)
    }

    // Quit Unity
    override fun onDestroy() {
        mUnityPlayer!!.destroy()
        super.onDestroy()
    }

    /**
     * The player is paused in both onPause and onStop and resumed in both onStart and onResume, so
     * each of these callbacks updates its state.
     */
    override fun onStop() {
        super.onStop()
        mUnityPlayer!!.pause()
    }

    override fun onStart() {
        super.onStart()
        mUnityPlayer!!.resume()
    }

    // Pause Unity
    override fun onPause() {
        super.onPause()
        // Records the multi-window state through Unity's MultiWindowSupport before pausing.
        MultiWindowSupport.saveMultiWindowMode(this)
        mUnityPlayer!!.pause()
    }

    // Resume Unity
    override fun onResume() {
        super.onResume()
        mUnityPlayer!!.resume()
    }

    // Low Memory Unity
    override fun onLowMemory() {
        super.onLowMemory()
        mUnityPlayer!!.lowMemory()
    }

    // Trim Memory Unity
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // Only the running-critical trim level triggers lowMemory; every other level goes to super
        // alone.
        if (level == Application.TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer!!.lowMemory()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        mUnityPlayer!!.configurationChanged(newConfig)
    }

    // Notify Unity of the focus change.
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        mUnityPlayer!!.windowFocusChanged(hasFocus)
    }

    // Force event injection of multiple-key events by overriding dispatchKeyEvent().
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Only ACTION_MULTIPLE events skip normal dispatch; the rest go through super and can
        // reach onKeyDown and onKeyUp below.
        return if (event.action == KeyEvent.ACTION_MULTIPLE) mUnityPlayer!!.injectEvent(event) else super.dispatchKeyEvent(event)
    }

    // Pass any events not handled by (unfocused) views straight to UnityPlayer
    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return mUnityPlayer!!.injectEvent(event)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return mUnityPlayer!!.injectEvent(event)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        return mUnityPlayer!!.injectEvent(event)
    }

    override fun onGenericMotionEvent(event: MotionEvent): Boolean {
        return mUnityPlayer!!.injectEvent(event)
    }

    protected fun updateUnityCommandLineArguments(cmdLine: String?): String? {
        return cmdLine
    }

    companion object {
        fun sendMessageToUnity(gameObject: String?, methodName: String?, message: String?) {
            // Each null argument is sent as an empty string.
            UnityPlayer.UnitySendMessage(gameObject ?: "", methodName ?: "", message ?: "")
        }
    }
}
