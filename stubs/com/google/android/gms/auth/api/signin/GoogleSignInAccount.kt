/*
 * Stand-in for Google Sign-In's GoogleSignInAccount (com.google.android.gms.auth.api.signin): the
 * signed-in Google account as the game reads it. serverAuthCode is set only when the sign-in asked
 * for one (GoogleSignInOptions.Builder.requestServerAuthCode), and each sign-in gets a new code.
 */
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount internal constructor(
    val id: String?,
    val email: String?,
    val serverAuthCode: String?
)
