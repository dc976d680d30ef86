/*
 * Sends the analytics module's log messages to the shared Log utility, one method per level; each
 * passes on the message and an optional throwable, which defaults to null.
 */
package com.drabeza.faster.sdk.analytics.logger

import com.drabeza.faster.sdk.util.Log

object FasterAnalyticsLogger {

    private const val moduleName = "FASTER ANALYTICS"

    /**
     * Only this level passes moduleName to Log; warn, config, info, trace and debug call Log
     * without it, so whatever Log does with a module name happens for errors alone.
     */
    fun error(message: String, throwable: Throwable? = null) =
        Log.error(message = message, throwable = throwable, moduleName = moduleName)

    fun warn(message: String, throwable: Throwable? = null) =
        Log.warn(message = message, throwable = throwable)

    fun config(message: String, throwable: Throwable? = null) =
        Log.config(message = message, throwable = throwable)

    fun info(message: String, throwable: Throwable? = null) =
        Log.info(message = message, throwable = throwable)

    fun trace(message: String, throwable: Throwable? = null) =
        Log.trace(message = message, throwable = throwable)

    fun debug(message: String, throwable: Throwable? = null) =
        Log.debug(message = message, throwable = throwable)

}
