/*
 * Google Games error for a sign-in result, with a non-null message, logged when constructed.
 */
package com.drabeza.faster.sdk.account.identityprovider.google.games.exception

class GoogleGamesIdentityProviderSDKSignInResultException(
    override val message: String,
    override val cause: Throwable? = null
) : GoogleGamesIdentityProviderSDKException(message = message, cause = cause)
