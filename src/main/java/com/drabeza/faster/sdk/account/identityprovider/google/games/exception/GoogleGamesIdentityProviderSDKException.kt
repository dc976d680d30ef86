/*
 * Base type for Google Games identity provider errors, which log again when constructed, after the
 * account base has already logged.
 */
package com.drabeza.faster.sdk.account.identityprovider.google.games.exception

import com.drabeza.faster.sdk.account.exception.AccountSDKException
import com.drabeza.faster.sdk.util.Log

open class GoogleGamesIdentityProviderSDKException(
    message: String,
    cause: Throwable? = null
) : AccountSDKException(message = message, cause = cause) {

    /**
     * This runs after the init of AccountSDKException, so the same message is logged a second
     * time, here without the module tag.
     */
    init {
        Log.error(message = message, throwable = cause)
    }

}
