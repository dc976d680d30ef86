/*
 * Base type for account errors. Constructing an instance logs its message and cause as an error,
 * even if it is never thrown.
 */
package com.drabeza.faster.sdk.account.exception

import com.drabeza.faster.sdk.account.logger.FasterAccountLogger

open class AccountSDKException(
    message: String,
    cause: Throwable? = null
) : Throwable(message, cause) {

    init {
        FasterAccountLogger.error(message = message, throwable = cause)
    }

}
