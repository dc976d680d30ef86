/*
 * Google Games error for a missing server auth code, with a message typed as non-null.
 */
package com.drabeza.faster.sdk.account.identityprovider.google.games.exception

class GoogleGamesIdentityProviderSDKServerAuthCodeNotFoundException(
    override val message: String,
    override val cause: Throwable? = null
) : GoogleGamesIdentityProviderSDKException(message = message, cause = cause)
