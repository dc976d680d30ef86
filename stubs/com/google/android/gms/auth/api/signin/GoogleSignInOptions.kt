/*
 * Stand-in for Google Sign-In's GoogleSignInOptions (com.google.android.gms.auth.api.signin): what
 * a sign-in asks for. Only games sign-in and the server auth code request are used here.
 */
package com.google.android.gms.auth.api.signin

class GoogleSignInOptions private constructor(
    /** The game server's client id when a server auth code is requested, else null. */
    internal val serverClientId: String?
) {
    class Builder(options: GoogleSignInOptions) {
        private var serverClientId = options.serverClientId

        fun requestServerAuthCode(serverClientId: String): Builder {
            this.serverClientId = serverClientId
            return this
        }

        fun build(): GoogleSignInOptions = GoogleSignInOptions(serverClientId)
    }

    companion object {
        @JvmField
        val DEFAULT_GAMES_SIGN_IN = GoogleSignInOptions(null)
    }
}
