/*
 * Google Games error for silent sign-in, with a non-null message, logged when constructed.
 */
package com.drabeza.faster.sdk.account.identityprovider.google.games.exception

class GoogleGamesIdentityProviderSDKSilentSignInException(
    override val message: String,
    override val cause: Throwable? = null
) : GoogleGamesIdentityProviderSDKException(message = message, cause = cause)
