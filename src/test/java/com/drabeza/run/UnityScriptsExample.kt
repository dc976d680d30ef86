/*
 * Calls each plugin's Unity-facing methods in the order a game would, against a
 * FasterServerStandIn with a sandbox billing platform, and prints every call with the Unity
 * message it produced. Replies are read strictly in order by reply, through the seen index. Calls
 * that send no message are printed directly or not read at all: getUrlSchemeIntent, the AppsFlyer
 * events and updateSessionToken. The Games sign-in feeds billing: the token from getAuthSession
 * and its user on the server become billing's session, so the last purchase and the purchase list
 * run for a signed-in player.
 */
package com.drabeza.run

import com.appsflyer.AppsFlyerLib
import com.drabeza.afterverse.player.UnityPlayerActivity
import com.drabeza.afterverse.plugins.AppsFlyerEventsPlugin
import com.drabeza.afterverse.plugins.ExternalAppOpenerPlugin
import com.drabeza.afterverse.plugins.UrlSchemePlugin
import com.drabeza.faster.sdk.billing.model.Environment
import com.drabeza.faster.server.FasterServerStandIn
import com.drabeza.playkids.pkcore.account.identityprovider.games.faster.unityInterfaces.FasterGamesIdentityProviderPluginUnityInterface as Games
import com.drabeza.playkids.pkcore.billing.faster.unityInterfaces.FasterBillingPluginUnityInterface as Billing
import com.drabeza.testing.TestSupport
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.unity3d.player.UnityPlayer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/**
 * Plays the Unity scripts' part once: calls each plugin as the game's scripts do and prints the
 * replies that reach Unity. Not a test: the README's example command runs it by name.
 */
@RunWith(RobolectricTestRunner::class)
class UnityScriptsExample {
    /**
     * Index of the next unread message. Each reply call reads exactly one, so any call that
     * answers must be followed by reply.
     */
    private var seen = 0

    /** Waits for the next reply to Unity and prints it. */
    private fun reply(call: String): String {
        // Allows 30 s, three times the default.
        TestSupport.waitUntil(30_000) { UnityPlayer.messages.size > seen }
        val message = UnityPlayer.messages[seen++]
        // For example, "Games.startSdk" followed by a line like ->
        // Games.OnSuccess("SuccessInitialize").
        println("$call\n    -> ${message.gameObject}.${message.method}(\"${message.message}\")")
        return message.message
    }

    @Test
    fun playTheScripts() {
        val app = RuntimeEnvironment.getApplication()
        val server = FasterServerStandIn.forApp(app).start()
        try {
            // The billing platform the game is set up with on the Faster server.
            val platform = UUID.randomUUID()
            server.billing.addPlatform(platform, "afterverse", Environment.SANDBOX)
            val game = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup().get()
            // Messages sent while the activity was set up are skipped.
            seen = UnityPlayer.messages.size

            // The game here was started with no link, so whatever the plugin falls back to is
            // printed.
            println("UrlSchemePlugin.getUrlSchemeIntent() -> ${UrlSchemePlugin.getUrlSchemeIntent()}")
            ExternalAppOpenerPlugin.callExternalApp("Opener", "OnOpened", "OnFailed", "com.example.partner",
                hashMapOf(UrlSchemePlugin.URL_SCHEME_KEY to "https://example.com/partner?from=afterverse"))
            reply("ExternalAppOpenerPlugin.callExternalApp(com.example.partner)")

            AppsFlyerEventsPlugin.logPurchaseEvent(1.99f, "USD", "gems_100", "gems")
            AppsFlyerEventsPlugin.logAdViewEvent("rewarded")
            println("AppsFlyer events: ${AppsFlyerLib.getInstance().events}")

            Games.startSdk("Games", "OnSuccess", "OnError")
            reply("Games.startSdk")
            Games.signIn("Games", "OnSuccess", "OnError")
            // The same hand-played sign-in hub as in GamesIdentityTest.signIn.
            val request = shadowOf(game).nextStartedActivityForResult.intent
            val hub = Robolectric.buildActivity(SignInHubActivity::class.java, request).setup().get()
            hub.chooseAccount("player@example.com")
            shadowOf(game).receiveResult(request, shadowOf(hub).resultCode, shadowOf(hub).resultIntent)
            reply("Games.signIn, player@example.com chosen")
            Games.getAuthSession("Games", "OnSuccess", "OnError")
            // The message of the OnSuccess reply is the session token.
            val token = reply("Games.getAuthSession")
            Games.hasGooglePlayGames("Games", "OnSuccess", "OnError")
            reply("Games.hasGooglePlayGames")

            Billing.startSdk("Shop", "OnSuccess", "OnError", "afterverse", "sandbox", platform.toString())
            reply("Billing.startSdk")
            // No reply is read here, because updateSessionToken sends none.
            Billing.updateSessionToken(server.account.userOfToken(token), token)
            Billing.getProduct("Shop", "OnSuccess", "OnError", "gems_100")
            reply("Billing.getProduct(gems_100)")
            Billing.fetchProducts("Shop", "OnSuccess", "OnError", arrayOf("gems_100", "remove_ads"))
            reply("Billing.fetchProducts(gems_100, remove_ads)")
            Billing.buyIapProduct("Shop", "OnSuccess", "OnError", "gems_100", "profile-1")
            // No paid flow was armed, so the client ends this flow unpaid and the reply is an
            // error.
            reply("Billing.buyIapProduct(gems_100), not paid")
            Billing.fetchPurchases("Shop", "OnSuccess", "OnError")
            reply("Billing.fetchPurchases")
        } finally {
            // Stopped in finally, so the port is released even when a reply times out.
            server.stop()
        }
    }
}
