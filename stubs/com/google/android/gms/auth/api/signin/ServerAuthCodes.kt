/*
 * Stand-in for Google's sign-in servers, which issue a server auth code for a signed-in account and
 * later redeem it for the game's server. There is no Google to ask here, so the Google Sign-In
 * stand-in issues the codes and the Faster server stand-in redeems them. Each code names one Google
 * account and is redeemed once.
 */
package com.google.android.gms.auth.api.signin

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object ServerAuthCodes {
    private val accountOfCode = ConcurrentHashMap<String, String>()

    /** A new code for the Google account [accountId], as a sign-in that asked for one gets. */
    fun issue(accountId: String): String {
        val code = "4/" + UUID.randomUUID().toString().replace("-", "")
        accountOfCode[code] = accountId
        return code
    }

    /** The Google account id the code was issued for, or null when unknown or already redeemed. */
    fun redeem(code: String): String? = accountOfCode.remove(code)
}
