/*
 * Google Games error for sign-out, with a non-null message, logged when constructed.
 */
package com.drabeza.faster.sdk.account.identityprovider.google.games.exception

class GoogleGamesIdentityProviderSDKSignOutException(
    override val message: String,
    override val cause: Throwable? = null
) : GoogleGamesIdentityProviderSDKException(message = message, cause = cause)
