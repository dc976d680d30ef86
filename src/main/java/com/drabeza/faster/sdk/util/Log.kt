package com.drabeza.faster.sdk.util

import java.util.concurrent.CopyOnWriteArrayList
import java.util.logging.Level

internal object Log {

    val configuration: LogConfiguration = LogConfiguration()

    /**
     * Holds error messages until an error logger is registered. Copy-on-write lets the flush
     * iterate while other threads add.
     */
    internal val cacheLogError: CopyOnWriteArrayList<String> = CopyOnWriteArrayList()

    /**
     * The error logger (or cache) gets the throwable's toString, not its stack trace; logcat gets
     * the throwable itself.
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
