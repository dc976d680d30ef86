/*
 * Routes SDK log calls to android.util.Log under the FASTER_SDK tag, filtered by the shared
 * minimum level in configuration. error also forwards its text, with the module prefix and the
 * exception, to the external error logger in FasterLoggerConfiguration. While no external logger
 * is set, those messages queue in cacheLogError, and a callback is registered that flushes the
 * queue through sendCachedLogs.
 */
package com.drabeza.faster.sdk.util

import com.drabeza.faster.sdk.logger.FasterLoggerConfiguration

import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level

internal object Log {

    val configuration: LogConfiguration = LogConfiguration()

    /**
     * Holds error messages until an external logger exists; sendCachedLogs empties it.
     */
    internal val cacheLogError: CopyOnWriteArrayList<String> = CopyOnWriteArrayList()

    /**
     * For example, error("x", e, "Auth") sends "[Auth] x - exception: e" to the external logger,
     * while Android gets "[Auth] x" with the throwable passed separately.
     */
    fun error(message: String, throwable: Throwable? = null, moduleName: String? = null) {
        val completedMessage =
            if (moduleName != null) "[$moduleName] $message" else message

        logFasterErrorLogOrCacheError(
            throwable?.let {
                "$completedMessage - exception: $throwable"
            } ?: completedMessage
        )

        log(Level.SEVERE, completedMessage, throwable)
    }

    fun warn(message: String, throwable: Throwable? = null) =
        log(Level.WARNING, message, throwable)

    fun config(message: String, throwable: Throwable? = null) =
        log(Level.CONFIG, message, throwable)

    fun info(message: String, throwable: Throwable? = null) =
        log(Level.INFO, message, throwable)

    fun trace(message: String, throwable: Throwable? = null) =
        log(Level.FINER, message, throwable)

    fun debug(message: String, throwable: Throwable? = null) =
        log(Level.FINEST, message, throwable)
}

const val LOGTAG = "FASTER_SDK"

internal fun logFasterErrorLogOrCacheError(completedMessageWithException: String) {
    if (FasterLoggerConfiguration.fasterErrorLogger == null) {
        Log.cacheLogError.add(completedMessageWithException)
        // Every cached error replaces any earlier callback with one that flushes the whole cache.
        FasterLoggerConfiguration.onErrorLoggerAdded = {
            sendCachedLogs()
        }
        return
    }
    FasterLoggerConfiguration.fasterErrorLogger?.log(LOGTAG, completedMessageWithException)
}

internal fun sendCachedLogs() {
    Log.cacheLogError.forEach {
        FasterLoggerConfiguration.fasterErrorLogger?.log(LOGTAG, it)
    }

    Log.cacheLogError.clear()
}

internal fun log(level: Level, message: String, throwable: Throwable? = null) {
    // Level.ALL has the lowest intValue, so the default lets every call through. Raising the level
    // to WARNING drops info, config, trace and debug. Trace (FINER) and debug (FINEST) both map to
    // Log.d.
    if (level.intValue() >= Log.configuration.level.intValue()) {
        if (level == Level.SEVERE) android.util.Log.e(LOGTAG, message, throwable)
        else if (level == Level.WARNING) android.util.Log.w(LOGTAG, message, throwable)
        else if (level == Level.CONFIG || level == Level.INFO) android.util.Log.i(LOGTAG, message, throwable)
        else if (level == Level.FINE || level == Level.FINER || level == Level.FINEST) android.util.Log.d(LOGTAG, message, throwable)
        else if (level == Level.ALL) android.util.Log.v(LOGTAG, message, throwable)
    }
}
