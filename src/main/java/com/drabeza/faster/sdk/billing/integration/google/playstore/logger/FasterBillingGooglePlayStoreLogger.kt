/*
 * Sends the Play Store billing module's log messages to the shared Log utility, one method per
 * level; each passes on the message and an optional throwable, which defaults to null.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.logger

import com.drabeza.faster.sdk.util.Log

object FasterBillingGooglePlayStoreLogger {

    private const val moduleName = "FASTER BILLING GOOGLE PLAY STORE"

    /**
     * Of all six levels, error alone hands moduleName to Log; the warn, config, info, trace and
     * debug calls below leave it out, so any use Log makes of it applies to errors only.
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
