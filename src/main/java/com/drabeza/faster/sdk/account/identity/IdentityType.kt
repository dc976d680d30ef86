package com.drabeza.faster.sdk.account.identity

/**
 * The kind of identity an auth session or a conflicted user was signed in with.
 */
enum class IdentityType {
    GOOGLE_GAMES
}
