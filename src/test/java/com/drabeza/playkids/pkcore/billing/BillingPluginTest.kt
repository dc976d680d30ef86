/*
 * Drives the billing plugin's Unity interface as the game's scripts do, against the BillingClient
 * in stubs and a FasterServerStandIn with one billing platform added under a random id. Before
 * each test, start clears the plugin's billing manager and the client's process-wide purchases,
 * then starts the SDK with that platform id. Every later call answers the "Shop" object, read in
 * turn by reply. buy sets up the next billing flow to be paid or left unpaid, and signIn gives
 * billing a session made by posting to the account routes directly. Tests then compare purchase
 * tokens on both sides: what Play still owns and what the server recorded.
 */
package com.drabeza.playkids.pkcore.billing

import com.android.billingclient.api.BillingClient
import com.drabeza.afterverse.player.UnityPlayerActivity
import com.drabeza.faster.sdk.account.identity.CredentialType
import com.drabeza.faster.sdk.account.identity.IdentityProvider
import com.drabeza.faster.sdk.account.request.FasterAccountServerAPI
import com.drabeza.faster.sdk.account.request.model.request.CreateAuthSessionWithTokenBody
import com.drabeza.faster.sdk.billing.model.Environment
import com.drabeza.faster.sdk.services.http.FasterHttpClient
import com.drabeza.faster.sdk.services.http.v2.HttpMethod
import com.drabeza.faster.sdk.services.http.v2.Request
import com.drabeza.faster.server.FasterServerStandIn
import com.drabeza.playkids.pkcore.billing.faster.unityInterfaces.FasterBillingPluginUnityInterface as Billing
import com.drabeza.testing.TestSupport
import com.google.android.gms.auth.api.signin.ServerAuthCodes
import com.unity3d.player.UnityPlayer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BillingPluginTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var server: FasterServerStandIn
    /**
     * Index of the first unread message. reply moves it past messages sent to other objects, which
     * are never read.
     */
    private var seen = 0

    @Before
    fun start() {
        TestSupport.resetStatic("com.drabeza.playkids.pkcore.billing.faster.FasterBillingPlugin", "billingManager")
        BillingClient.reset()
        UnityPlayer.clearMessages()
        server = FasterServerStandIn.forApp(app).start()
        val platform = UUID.randomUUID()
        // A new platform id for each test; startSdk gets the same id as a string.
        server.billing.addPlatform(platform, "afterverse", Environment.PRODUCTION)
        Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        seen = UnityPlayer.messages.size
        Billing.startSdk("Shop", "OnSuccess", "OnError", "afterverse", "production", platform.toString())
        assertEquals("OnSuccess SuccessInitialize", reply())
    }

    @After
    fun stop() = server.stop()

    /** The next message the Shop object receives, as "method message". */
    private fun reply(): String {
        TestSupport.waitUntil { UnityPlayer.messages.drop(seen).any { it.gameObject == "Shop" } }
        // Moves seen just past the first Shop message. With seen at 4 and that message at offset 2
        // of the remaining list, seen becomes 7 and message 6 is returned.
        seen += UnityPlayer.messages.drop(seen).indexOfFirst { it.gameObject == "Shop" } + 1
        return UnityPlayer.messages[seen - 1].let { "${it.method} ${it.message}" }
    }

    /**
     * Returns the payload after "OnSuccess ", or fails with the whole reply as the assertion
     * message.
     */
    private fun success() = reply().also { assertTrue(it, it.startsWith("OnSuccess ")) }.substringAfter(' ')

    /** Signs a player in through the account routes as the SDK does, and hands the session to billing. */
    private fun signIn() {
        val code = ServerAuthCodes.issue("player@example.com")
        // The code goes to the server as a Google Games SERVER_AUTH_CODE credential, the third
        // field left null.
        val body = CreateAuthSessionWithTokenBody(IdentityProvider.GOOGLE_GAMES, mapOf(CredentialType.SERVER_AUTH_CODE.key to code), null)
        FasterHttpClient(app).send(Request(HttpMethod.POST, FasterAccountServerAPI.AUTH_SESSION_PATH, body))
        // single() asserts that the POST made exactly one session.
        val session = server.account.sessions.values.single()
        // Billing gets the user id and token of that session.
        Billing.updateSessionToken(session.userId, session.authToken)
    }

    private fun buy(sku: String, paid: Boolean, subscription: Boolean = false): String {
        // Each call arms one paid flow in the client; without it the flow ends unpaid, with
        // USER_CANCELED.
        if (paid) BillingClient.completeNextPurchase()
        if (subscription) Billing.buySubscription("Shop", "OnSuccess", "OnError", sku, "profile-1")
        else Billing.buyIapProduct("Shop", "OnSuccess", "OnError", sku, "profile-1")
        return reply()
    }

    /**
     * The purchaseToken of each object in a JSON array reply, in array order.
     */
    private fun tokens(json: String) = JSONArray(json).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("purchaseToken") } }

    @Test
    fun unityScriptsGetProductsAndBuyThem() {
        Billing.getProduct("Shop", "OnSuccess", "OnError", "gems_100")
        // The catalogue price in micros: 990_000 micros is 0.99 of the currency.
        assertEquals(990_000L, JSONObject(success()).getLong("priceAmountMicros"))
        Billing.fetchProducts("Shop", "OnSuccess", "OnError", arrayOf("gems_500", "vip_monthly"))
        val skus = JSONArray(success()).let { a -> (0 until a.length()).map { a.getJSONObject(it).getString("type") } }
        // One in-app product and one subscription.
        assertEquals(listOf("INAPP", "SUBSCRIPTION"), skus)
        Billing.getProduct("Shop", "OnSuccess", "OnError", "gems_9000")
        // An unknown SKU gives an error rather than an empty answer.
        assertEquals("OnError SKU_NOT_FOUND", reply())

        signIn()
        assertEquals("OnError USER_CANCELED", buy("gems_100", paid = false))
        // An unpaid flow gives the server nothing to record.
        assertTrue(server.billing.acquisitions.isEmpty())

        val gems = JSONObject(buy("gems_100", paid = true).substringAfter("OnSuccess "))
        val token = gems.getString("purchaseToken")
        assertTrue(gems.getBoolean("isAcknowledged"))
        assertEquals(server.billing.acquisitions.getValue(token).key.id.toString(), gems.getJSONObject("purchaseKey").getString("id"))
        assertTrue(token in server.billing.reportedPurchases)
        // After the server has recorded it, the consumable is consumed, so Play no longer owns it.
        assertTrue(BillingClient.ownedPurchases.isEmpty()) // consumed

        val noAds = JSONObject(buy("remove_ads", paid = true).substringAfter("OnSuccess ")).getString("purchaseToken")
        val vip = JSONObject(buy("vip_monthly", paid = true, subscription = true).substringAfter("OnSuccess ")).getString("purchaseToken")
        // Not consumable: acknowledged, and still owned.
        assertEquals(listOf(noAds to true, vip to true), BillingClient.ownedPurchases.map { it.purchaseToken to it.isAcknowledged })

        Billing.fetchPurchases("Shop", "OnSuccess", "OnError")
        // The consumed gems token is listed too, so the answer is not limited to what Play still
        // owns.
        assertEquals(setOf(token, noAds, vip), tokens(success()).toSet())
    }

    @Test
    fun aRefusedRegistrationStaysPendingUntilRestored() {
        // A token the server refuses, so registering the purchase fails.
        Billing.updateSessionToken("someone", "expired-token")
        assertEquals("OnError PENDING_UNAUTHORIZED", buy("remove_ads", paid = true))
        // The purchase is still owned by Play: it was neither consumed nor acknowledged.
        val token = BillingClient.ownedPurchases.single().purchaseToken
        Billing.getUnprocessedPurchases("Shop", "OnSuccess", "OnError")
        assertEquals(listOf(token), tokens(success()))
        assertFalse(BillingClient.ownedPurchases.single().isAcknowledged)

        signIn()
        Billing.restorePurchases("Shop", "OnSuccess", "OnError")
        // After a real sign-in, restoring returns the pending purchase.
        assertEquals(listOf(token), tokens(success()))
        // Registration after restoring finishes later, so this polls until nothing is left
        // unprocessed; each poll reads one reply.
        TestSupport.waitUntil {
            Billing.getUnprocessedPurchases("Shop", "OnSuccess", "OnError")
            success() == "[]"
        }
        assertTrue(BillingClient.ownedPurchases.single().isAcknowledged)
    }

    @Test
    fun anUnreachableServerLeavesThePurchaseUnconsumedAndPending() {
        signIn()
        // Stopped after sign-in, so the purchase can't be registered.
        server.stop()
        assertEquals("OnError PENDING_INTERNAL_ERROR", buy("gems_100", paid = true))
        // The consumable stays owned, because nothing was recorded on the server.
        assertEquals(listOf("gems_100"), BillingClient.ownedPurchases.map { it.skus.single() })
    }

    @Test
    fun restoreRegistersAPurchaseMadeElsewhere() {
        signIn()
        // Lets the restores that billing's start runs, after its connection delay, go by first.
        val started = System.currentTimeMillis()
        // Polling keeps the main looper running during the wait, which Thread.sleep alone would
        // not.
        TestSupport.waitUntil { System.currentTimeMillis() - started > 3_000 }
        // Added straight to Play's owned purchases with no billing flow, so the plugin learns of
        // them only by restoring.
        val elsewhere = BillingClient.addOwnedPurchase("gems_500", app.packageName).purchaseToken
        val noAds = BillingClient.addOwnedPurchase("remove_ads", app.packageName).purchaseToken
        Billing.restorePurchases("Shop", "OnSuccess", "OnError")
        assertEquals(setOf(elsewhere, noAds), tokens(success()).toSet())
        // The server recorded the gems_500 acquisition under the token made elsewhere.
        assertEquals("gems_500", server.billing.acquisitions.getValue(elsewhere).skuId)
        // The consumable is gone and remove_ads is still owned, now acknowledged.
        TestSupport.waitUntil { BillingClient.ownedPurchases.map { it.purchaseToken to it.isAcknowledged } == listOf(noAds to true) }
        // Each purchase is finished, and reported, once.
        val reports = { server.received.filter { it.path.endsWith("google-play/purchase") }.map { JSONObject(it.body).getString("purchaseToken") } }
        TestSupport.waitUntil { reports().size >= 2 }
        // The extra half second lets a duplicate report arrive before the exact comparison.
        Thread.sleep(500)
        // Sorted, because the order in which the two reports arrive is not fixed.
        assertEquals(listOf(elsewhere, noAds).sorted(), reports().sorted())
    }
}
