@file:JvmName("LogKt")

package com.drabeza.faster.sdk.util

import com.drabeza.faster.sdk.logger.FasterLoggerConfiguration

import java.util.logging.Level

const val LOGTAG = "FASTER_SDK"

/**
 * With no error logger, the message is cached and the flush callback is set again on every call.
 */
internal fun logFasterErrorLogOrCacheError(completedMessageWithException: String) {
    if (FasterLoggerConfiguration.fasterErrorLogger == null) {
        Log.cacheLogError.add(completedMessageWithException)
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

    // Cleared after sending so later flushes do not resend entries.
    Log.cacheLogError.clear()
}

internal fun log(level: Level, message: String, throwable: Throwable? = null) {
    // Compares numeric levels, e.g. SEVERE 1000 against ALL's Int.MIN_VALUE. Levels not matched
    // below, such as OFF, print nothing.
    if (level.intValue() >= Log.configuration.level.intValue()) {
        if (level == Level.SEVERE) android.util.Log.e(LOGTAG, message, throwable)
        else if (level == Level.WARNING) android.util.Log.w(LOGTAG, message, throwable)
        else if (level == Level.CONFIG || level == Level.INFO) android.util.Log.i(LOGTAG, message, throwable)
        else if (level == Level.FINE || level == Level.FINER || level == Level.FINEST) android.util.Log.d(LOGTAG, message, throwable)
        else if (level == Level.ALL) android.util.Log.v(LOGTAG, message, throwable)
    }
}
