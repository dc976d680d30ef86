/*
 * Stand-in for Google Sign-In's GoogleSignIn (com.google.android.gms.auth.api.signin), the entry
 * point of signing in with a Google account for Play Games. The account signed in to is kept in
 * the app's own SharedPreferences (where Play services would keep it on a device): the app is
 * signed out until the sign-in activity (internal.SignInHubActivity) returns a chosen account.
 */
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {
    internal const val EXTRA_SERVER_CLIENT_ID = "com.google.android.gms.signin.serverClientId"
    internal const val EXTRA_ACCOUNT_ID = "com.google.android.gms.signin.accountId"
    internal const val EXTRA_EMAIL = "com.google.android.gms.signin.email"
    internal const val EXTRA_SERVER_AUTH_CODE = "com.google.android.gms.signin.serverAuthCode"
    private const val SIGN_IN_CANCELLED = 12501

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions): GoogleSignInClient =
        GoogleSignInClient(context.applicationContext, options)

    /** The account the sign-in activity's result carries; a result without one was cancelled. */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val accountId = data?.getStringExtra(EXTRA_ACCOUNT_ID)
            ?: return Tasks.forException(ApiException(SIGN_IN_CANCELLED, "Sign in cancelled"))
        return Tasks.forResult(
            GoogleSignInAccount(accountId, data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_SERVER_AUTH_CODE))
        )
    }

    internal fun signedIn(context: Context) =
        context.getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE)
}
