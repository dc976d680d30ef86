package com.drabeza.faster.sdk.account.request

/**
 * The Faster server's account paths, and the header that names the auth session a call is for.
 */
object FasterAccountServerAPI {
    const val AUTH_SESSION_PATH = "v1/account/auth-session"
    const val LINK_CREDENTIAL_PATH = "v1/account/auth-session/credentials"
    const val AUTH_TOKEN_HEADER = "X-fstr-auth-token"
}
