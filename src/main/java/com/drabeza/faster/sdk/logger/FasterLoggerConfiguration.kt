package com.drabeza.faster.sdk.logger

/**
 * Receives the SDK's error messages; the app that uses the SDK hands one in.
 */
fun interface FasterErrorLogger {
    fun log(tag: String, message: String)
}

object FasterLoggerConfiguration {

    /**
     * Errors logged while this is null are cached; setting a logger hands them over once.
     */
    var fasterErrorLogger: FasterErrorLogger? = null
        set(value) {
            field = value
            if (value != null) {
                onErrorLoggerAdded?.invoke()
                onErrorLoggerAdded = null
            }
        }

    internal var onErrorLoggerAdded: (() -> Unit)? = null
}
