/*
 * Stand-in for Google Sign-In's GoogleSignInClient (com.google.android.gms.auth.api.signin): the
 * sign-in intent, silent sign-in (succeeds only while an account is signed in) and sign-out.
 */
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class GoogleSignInClient internal constructor(
    private val context: Context,
    private val options: GoogleSignInOptions
) {
    /** Starts the sign-in activity, where the user chooses an account. */
    val signInIntent: Intent
        get() = Intent(context, SignInHubActivity::class.java)
            .putExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID, options.serverClientId)

    fun silentSignIn(): Task<GoogleSignInAccount> {
        val state = GoogleSignIn.signedIn(context)
        val accountId = state.getString(GoogleSignIn.EXTRA_ACCOUNT_ID, null)
            ?: return Tasks.forException(ApiException(SIGN_IN_REQUIRED, "Sign in required"))
        return Tasks.forResult(
            GoogleSignInAccount(
                accountId,
                state.getString(GoogleSignIn.EXTRA_EMAIL, null),
                options.serverClientId?.let { ServerAuthCodes.issue(accountId) }
            )
        )
    }

    fun signOut(): Task<Void> {
        GoogleSignIn.signedIn(context).edit().clear().apply()
        return Tasks.forResult(null)
    }

    private companion object {
        const val SIGN_IN_REQUIRED = 4
    }
}
