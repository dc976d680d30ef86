package com.drabeza.faster.sdk.account.identity

/**
 * What kind of token a credential carries, and the key it goes under in the credentials map.
 */
enum class CredentialType(val key: String) {
    SERVER_AUTH_CODE("serverAuthCode")
}
