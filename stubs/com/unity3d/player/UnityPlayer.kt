/*
 * Stand-in for the Unity engine's player (com.unity3d.player), which is not rebuilt here.
 * A plain View that keeps the state the activity hands it (running or paused, focus, the last
 * intent and configuration, low-memory calls, injected events) and records every
 * UnitySendMessage call in order, so a run or a test can read what the game would have received.
 */
package com.unity3d.player

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.view.InputEvent
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View

class UnityPlayer(activity: Activity, private val lifecycleEvents: IUnityPlayerLifecycleEvents) : View(activity) {

    /** One UnitySendMessage call: the game object, its method and the message. */
    data class Message(val gameObject: String, val method: String, val message: String)

    var isPaused = true
        private set
    var hasWindowFocus = false
        private set
    var lastIntent: Intent? = null
        private set
    var lastConfiguration: Configuration? = null
        private set
    var lowMemoryCalls = 0
        private set
    var isDestroyed = false
        private set
    val injectedEvents = mutableListOf<InputEvent>()

    init {
        isFocusable = true
        isFocusableInTouchMode = true
        lastIntent = activity.intent
    }

    fun pause() {
        isPaused = true
    }

    fun resume() {
        isPaused = false
    }

    fun lowMemory() {
        lowMemoryCalls++
    }

    fun configurationChanged(newConfig: Configuration) {
        lastConfiguration = newConfig
    }

    fun windowFocusChanged(hasFocus: Boolean) {
        hasWindowFocus = hasFocus
    }

    fun newIntent(intent: Intent) {
        lastIntent = intent
    }

    fun injectEvent(event: KeyEvent): Boolean {
        injectedEvents += event
        return true
    }

    fun injectEvent(event: MotionEvent): Boolean {
        injectedEvents += event
        return true
    }

    fun quit() {
        isDestroyed = true
        lifecycleEvents.onUnityPlayerQuitted()
    }

    fun destroy() {
        isPaused = true
        isDestroyed = true
    }

    companion object {
        private val sent = java.util.concurrent.CopyOnWriteArrayList<Message>()

        /** Every message sent so far, oldest first. */
        val messages: List<Message> get() = sent.toList()

        fun clearMessages() = sent.clear()

        @JvmStatic
        fun UnitySendMessage(gameObject: String, methodName: String, message: String) {
            sent += Message(gameObject, methodName, message)
        }
    }
}
