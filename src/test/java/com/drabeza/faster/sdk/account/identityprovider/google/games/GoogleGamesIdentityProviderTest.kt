/*
 * Checks that a Google Games sign-in whose result holds no server auth code ends in an error and
 * never contacts the Faster server. The provider singleton is reset, SignInHubActivity produces a
 * real result intent, and handleSignInResult is called twice with it: first with a foreign request
 * code, then with SIGN_IN_REQUEST_CODE.
 */
package com.drabeza.faster.sdk.account.identityprovider.google.games

import android.content.Intent
import com.drabeza.faster.sdk.account.identityprovider.google.games.exception.GoogleGamesIdentityProviderSDKServerAuthCodeNotFoundException
import com.drabeza.faster.sdk.account.identityprovider.google.games.exception.GoogleGamesIdentityProviderSDKSignInResultException
import com.drabeza.faster.server.FasterServerStandIn
import com.drabeza.testing.TestSupport
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GoogleGamesIdentityProviderTest {

    @Test
    fun aSignInWithoutServerAuthCodeGetsNoAuthSession() {
        TestSupport.resetStatic(GoogleGamesIdentityProvider::class.java.name, "instance")
        val app = RuntimeEnvironment.getApplication()
        val server = FasterServerStandIn.forApp(app).start()
        try {
            val provider = GoogleGamesIdentityProvider.getInstance(app)
            // A sign-in that asked Google for no server auth code.
            val hub = Robolectric.buildActivity(SignInHubActivity::class.java, Intent(app, SignInHubActivity::class.java))
                .setup().get()
            // The result intent left on the hub after an account is chosen is handed to the
            // provider, as an activity result would be.
            hub.chooseAccount("player@example.com")
            val data = shadowOf(hub).resultIntent
            runBlocking {
                // Any request code other than SIGN_IN_REQUEST_CODE is rejected as a sign-in result
                // error.
                val foreign = provider.handleSignInResult(GoogleGamesService.SIGN_IN_REQUEST_CODE + 1, data)
                assertTrue(foreign.exception is GoogleGamesIdentityProviderSDKSignInResultException)
                val result = provider.handleSignInResult(GoogleGamesService.SIGN_IN_REQUEST_CODE, data)
                assertTrue(result.exception is GoogleGamesIdentityProviderSDKServerAuthCodeNotFoundException)
                // A failed sign-in leaves the auth session empty.
                assertNull(provider.getAuthSession().value)
            }
            // No request reached the server, since there was no auth code to exchange.
            assertEquals(emptyList<Any>(), server.received)
        } finally {
            server.stop()
        }
    }
}
