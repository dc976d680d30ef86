package com.drabeza.testing

import android.os.Looper
import org.robolectric.Shadows.shadowOf

/** Helpers shared by the Robolectric tests. */
object TestSupport {

    /** Runs the main looper until [condition] holds, or fails after [timeoutMs]. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("Condition not met within $timeoutMs ms")
    }

    /**
     * Sets a static field (a Kotlin object's property or a companion's private var) back to null,
     * so a singleton built for an earlier test's Application is built anew.
     */
    fun resetStatic(className: String, fieldName: String) {
        val field = Class.forName(className).getDeclaredField(fieldName)
        field.isAccessible = true
        field.set(null, null)
    }
}
