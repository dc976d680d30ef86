/*
 * Drives the Games identity plugin's Unity interface under Robolectric the way the game's scripts
 * do, against a local FasterServerStandIn, and checks the replies that reach Unity through
 * UnityPlayer. Before each test, start clears the provider and plugin singletons, builds a new
 * UnityPlayerActivity and starts the SDK, so every test begins with an initialized plugin and no
 * session. Replies are read strictly in order by reply, which advances the shared seen index.
 * signIn plays the sign-in hub by hand: it takes the intent the game started for a result, builds
 * the hub from it, picks an account or finishes, and hands the hub's result back to the game.
 */
package com.drabeza.playkids.pkcore.account

import android.app.Activity
import android.content.pm.PackageInfo
import com.drabeza.afterverse.player.UnityPlayerActivity
import com.drabeza.faster.sdk.account.request.FasterAccountServerAPI
import com.drabeza.faster.server.AccountRoutes
import com.drabeza.faster.server.FasterServerStandIn
import com.drabeza.playkids.pkcore.account.identityprovider.games.faster.unityInterfaces.FasterGamesIdentityProviderPluginUnityInterface as Games
import com.drabeza.testing.TestSupport
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.unity3d.player.UnityPlayer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GamesIdentityTest {
    private lateinit var server: FasterServerStandIn
    private lateinit var game: Activity
    /**
     * Index in UnityPlayer.messages of the next unread reply. Every reply must be read in turn, or
     * later assertions compare the wrong message.
     */
    private var seen = 0

    @Before
    fun start() {
        // Both singletons are cleared before the activity is built, so startSdk below builds them
        // anew for this test.
        TestSupport.resetStatic("com.drabeza.faster.sdk.account.identityprovider.google.games.GoogleGamesIdentityProvider", "instance")
        TestSupport.resetStatic("com.drabeza.playkids.pkcore.account.identityprovider.games.faster.FasterGamesIdentityProviderPlugin", "gamesIdentityProvider")
        UnityPlayer.clearMessages()
        server = FasterServerStandIn.forApp(org.robolectric.RuntimeEnvironment.getApplication()).start()
        game = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
        // Messages sent while the activity was set up are skipped, so the first reply read is
        // startSdk's.
        seen = UnityPlayer.messages.size
        Games.startSdk("Games", "OnSuccess", "OnError")
        assertEquals("OnSuccess SuccessInitialize", reply())
    }

    @After
    fun stop() = server.stop()

    /** The next message Unity receives, as "method message". */
    private fun reply(): String {
        // waitUntil runs the main looper, where replies are posted, and fails after its default 10
        // s if none arrives.
        TestSupport.waitUntil { UnityPlayer.messages.size > seen }
        return UnityPlayer.messages[seen++].let { "${it.method} ${it.message}" }
    }

    /** Plays the user in the sign-in activity: [email] chooses an account, null cancels. */
    private fun signIn(email: String?): String {
        Games.signIn("Games", "OnSuccess", "OnError")
        val request = shadowOf(game).nextStartedActivityForResult.intent
        assertEquals(SignInHubActivity::class.java.name, request.component?.className)
        val hub = Robolectric.buildActivity(SignInHubActivity::class.java, request).setup().get()
        // For null, the hub finishes without choosing, so it hands back no account and the plugin
        // reports ErrorToSignIn.
        email?.let(hub::chooseAccount) ?: hub.finish()
        // Without handing the hub's result back, the plugin never answers and reply times out.
        shadowOf(game).receiveResult(request, shadowOf(hub).resultCode, shadowOf(hub).resultIntent)
        return reply()
    }

    private fun authSession(): String {
        Games.getAuthSession("Games", "OnSuccess", "OnError")
        return reply()
    }

    private fun setAuthSession(token: String) {
        Games.setAuthSession(token)
        // setAuthSession sends no reply, so this polls getAuthSession until it returns the token;
        // each poll reads one reply, which keeps seen in step.
        TestSupport.waitUntil { authSession() == "OnSuccess $token" }
    }

    /**
     * The distinct users behind all sessions the account routes hold.
     */
    private val AccountRoutes.userIds get() = sessions.values.map { it.userId }.toSet()

    @Test
    fun unityScriptsSignInLinkAndSignOut() {
        Games.silentSignIn("Games", "OnSuccess", "OnError")
        // Silent sign-in fails while no account has been chosen yet.
        assertEquals("OnError ErrorToSilentSignIn", reply())
        assertEquals("OnSuccess SuccessSignIn", signIn("player@example.com"))
        // single() also asserts that the first sign-in issued exactly one session.
        val issued = server.account.sessions.keys.single()
        assertEquals("OnSuccess $issued", authSession())
        // A cancelled sign-in is reported as an error.
        assertEquals("OnError ErrorToSignIn", signIn(null))

        Games.silentSignIn("Games", "OnSuccess", "OnError")
        // Silent sign-in now succeeds with the account chosen earlier, even after the cancel.
        assertEquals("OnSuccess SuccessSilentSignIn", reply())
        // Every session so far belongs to one user.
        assertEquals(1, server.account.userIds.size)
        setAuthSession(issued)
        Games.linkCredentials("Games", "OnSuccess", "OnError")
        assertEquals("OnSuccess SuccessLinkCredentials", reply())

        Games.signOut("Games", "OnSuccess", "OnError")
        assertEquals("OnSuccess SuccessSignOut", reply())
        // Sign-out ends the session on the server, so its token maps to no user and getAuthSession
        // fails.
        assertNull(server.account.userOfToken(issued))
        assertEquals("OnError ErrorToGetAuthSession", authSession())

        Games.hasGooglePlayGames("Games", "OnSuccess", "OnError")
        // Robolectric's package manager has no Play Games package yet, so the answer is OnError
        // with false; once the package is installed the same call gives OnSuccess with true.
        assertEquals("OnError false", reply())
        shadowOf(game.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.play.games" })
        Games.hasGooglePlayGames("Games", "OnSuccess", "OnError")
        assertEquals("OnSuccess true", reply())
    }

    @Test
    fun callsMadeAtOnceEachAnswerTheirOwnObject() {
        signIn("player@example.com")
        Games.silentSignIn("Silent", "OnSuccess", "OnError")
        Games.getAuthSession("Session", "OnSuccess", "OnError")
        // Answers on OnError, because Play Games is not installed.
        Games.hasGooglePlayGames("Store", "OnSuccess", "OnError")
        // The three replies may arrive in any order, so they are compared as a set of object and
        // method once all three are in.
        TestSupport.waitUntil { UnityPlayer.messages.size >= seen + 3 }
        assertEquals(setOf("Silent OnSuccess", "Session OnSuccess", "Store OnError"),
            UnityPlayer.messages.drop(seen).map { "${it.gameObject} ${it.method}" }.toSet())
    }

    @Test
    fun linkingAnotherUsersCredentialIsAConflict() {
        signIn("first@example.com")
        val first = authSession().substringAfter(' ')
        signIn("second@example.com")
        // The user behind the session of the second account.
        val second = server.account.userOfToken(authSession().substringAfter(' '))
        // The first account's token is set back while the plugin is signed in as the second
        // account.
        setAuthSession(first)
        Games.linkCredentials("Games", "OnSuccess", "OnError")
        assertEquals("OnError ErrorToLinkCredentials", reply())
        val merge = server.account.merges.values.single()
        // The merge lists the session's user first and the user already holding the Games
        // credential second.
        assertEquals(listOf(server.account.userOfToken(first), second), listOf(merge.userId, merge.otherUserId))
    }

    @Test
    fun aSignedOutTokenIsRefused() {
        signIn("player@example.com")
        val token = authSession().substringAfter(' ')
        Games.signOut("Games", "OnSuccess", "OnError")
        // The sign-out reply is read only to keep seen in step.
        reply()
        signIn("player@example.com")
        setAuthSession(token)
        Games.linkCredentials("Games", "OnSuccess", "OnError")
        assertEquals("OnError ErrorToLinkCredentials", reply())
        // Checks that the server itself refused the link with 401, not only that the plugin
        // reported an error; last picks this test's own link request.
        assertEquals(401, server.received.last { it.path == FasterAccountServerAPI.LINK_CREDENTIAL_PATH }.status)
    }
}
