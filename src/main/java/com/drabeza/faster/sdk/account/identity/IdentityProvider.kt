package com.drabeza.faster.sdk.account.identity

/**
 * Where an account's identity comes from. Each provider knows how its credentials are sent to the
 * Faster server.
 */
enum class IdentityProvider {
    GOOGLE_GAMES;

    /**
     * The credentials map of a create-session or link body: the token under its type's key.
     */
    fun toIdentityProviderCredentials(type: CredentialType, token: String): Map<String, Any> =
        when (this) {
            GOOGLE_GAMES -> mapOf(type.key to token)
        }
}
