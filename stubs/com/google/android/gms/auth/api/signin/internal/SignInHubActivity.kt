/*
 * Stand-in for Google Sign-In's sign-in activity (com.google.android.gms.auth.api.signin.internal),
 * where the user picks a Google account. There is no Google account picker here: a run or a test
 * plays the user by calling chooseAccount, or leaves (back) to cancel. Choosing signs the account
 * in and returns it as the activity's result, with a new server auth code when one was requested.
 */
package com.google.android.gms.auth.api.signin.internal

import android.app.Activity
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.ServerAuthCodes
import java.util.UUID

class SignInHubActivity : Activity() {

    fun chooseAccount(email: String) {
        val accountId = UUID.nameUUIDFromBytes(email.toByteArray()).mostSignificantBits.toULong().toString()
        GoogleSignIn.signedIn(this).edit()
            .putString(GoogleSignIn.EXTRA_ACCOUNT_ID, accountId)
            .putString(GoogleSignIn.EXTRA_EMAIL, email)
            .apply()
        val result = Intent()
            .putExtra(GoogleSignIn.EXTRA_ACCOUNT_ID, accountId)
            .putExtra(GoogleSignIn.EXTRA_EMAIL, email)
        intent.getStringExtra(GoogleSignIn.EXTRA_SERVER_CLIENT_ID)?.let {
            result.putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, ServerAuthCodes.issue(accountId))
        }
        setResult(RESULT_OK, result)
        finish()
    }
}
