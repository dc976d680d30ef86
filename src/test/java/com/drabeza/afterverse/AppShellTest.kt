/*
 * Robolectric tests of the game shell. They cover the application start that configures AppsFlyer,
 * the static plugin fields fed by conversion data and game events, and activity tracking. They
 * also cover how UnityPlayerActivity passes lifecycle, configuration, intents, memory pressure and
 * input to its UnityPlayer view, and how ExternalAppOpenerPlugin launches other packages. Every
 * test first runs startApp, which clears singletons and static plugin fields and then reruns the
 * application's onCreate, so each test sees a fresh start. Results the plugins send back to Unity
 * are checked through the recorded UnityPlayer.messages list.
 */
package com.drabeza.afterverse

import android.content.ComponentName
import android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL
import android.content.ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW
import android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.net.Uri
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ViewGroup
import com.appsflyer.AppsFlyerLib
import com.appsflyer.AppsFlyerLib.Event
import com.drabeza.afterverse.base.CustomAppsFlyerConversionListener
import com.drabeza.afterverse.player.AfterverseApplication
import com.drabeza.afterverse.player.UnityPlayerActivity
import com.drabeza.afterverse.plugins.AppsFlyerEventsPlugin
import com.drabeza.afterverse.plugins.ExternalAppOpenerPlugin
import com.drabeza.playkids.pkxd.base.urlscheme.UrlSchemeSolverActivity
import com.drabeza.testing.TestSupport
import com.unity3d.player.UnityPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppShellTest {
    /**
     * Robolectric has already run this application's onCreate once; restartApp calls it again
     * after resetting singletons, to imitate a new process.
     */
    private val app = RuntimeEnvironment.getApplication() as AfterverseApplication
    /**
     * A getter rather than a stored value, because restartApp replaces the AppsFlyer singleton and
     * a cached reference would still point at the old instance.
     */
    private val appsFlyer get() = AppsFlyerLib.getInstance()

    /** A new process: fresh AppsFlyer and Firebase, no activity yet, then the app start. */
    @Before
    fun startApp() {
        // These singletons are built during app start, so clearing them makes onCreate build them
        // again from the current metadata and storage.
        TestSupport.resetStatic("com.drabeza.faster.sdk.FasterCredentials", "instance")
        TestSupport.resetStatic("com.drabeza.faster.sdk.services.storage.StorageService", "instance")
        TestSupport.resetStatic("com.google.firebase.analytics.FirebaseAnalytics", "instance")
        // Static fields outlive a test in the same JVM, so activity references and conversion-data
        // fields are cleared by hand before the start.
        AfterverseApplication.currentActivity = null
        AfterverseApplication.unityActivity = null
        AppsFlyerEventsPlugin.apply { afStatus = null; mediaSource = null; campaign = null; receivedInformation = false }
        // Drops messages left by earlier tests so assertions see only this test's calls to Unity.
        UnityPlayer.clearMessages()
        restartApp()
    }

    /**
     * Only AppsFlyer is renewed before onCreate runs again, while storage is kept, so settings
     * persisted before the restart are read by the new start.
     */
    private fun restartApp() {
        TestSupport.resetStatic("com.appsflyer.AppsFlyerLib", "instance")
        app.onCreate()
    }

    /**
     * setup() drives the activity through create, start, postCreate and resume, and makes it
     * visible.
     */
    private fun launchGame() = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()

    /**
     * Expects the player to be the first child of the content view; the cast fails if another view
     * is added there first.
     */
    private fun playerOf(activity: UnityPlayerActivity) =
        activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as UnityPlayer

    @Test
    fun appStartInitialisesAndStartsAppsFlyerWaitingForTheCustomerId() {
        // After onCreate, AppsFlyer holds the dev key and the custom conversion listener, has
        // started but waits for a customer user id, and shares with all partners by default.
        assertEquals("YOUR_APPSFLYER_DEV_KEY", appsFlyer.devKey)
        assertTrue(appsFlyer.conversionListener is CustomAppsFlyerConversionListener)
        assertTrue(appsFlyer.isWaitingForCustomerUserId)
        assertTrue(appsFlyer.isStarted)
        assertFalse(appsFlyer.isSharingFilteredForAllPartners)
    }

    @Test
    fun partnerSharingOptOutIsKeptAndFiltersPartnersAtTheNextStart() {
        // The opt-out is persisted, so after the restart the getter still reports false and the
        // new AppsFlyer instance starts with partner filtering on.
        AppsFlyerEventsPlugin.setEventDataSharedToThirdParty(false)
        restartApp()
        assertFalse(AppsFlyerEventsPlugin.isEventDataSharedWithThirdParty())
        assertTrue(appsFlyer.isSharingFilteredForAllPartners)
    }

    @Test
    fun conversionDataFillsTheGettersAndANullMapOnlyTheFlag() {
        val listener = appsFlyer.conversionListener!!
        // A null map still sets the received flag but leaves status, media source and campaign all
        // null.
        listener.onConversionDataSuccess(null)
        assertTrue(AppsFlyerEventsPlugin.getIfInformationWasReceived())
        assertNull(AppsFlyerEventsPlugin.getAFStatus() ?: AppsFlyerEventsPlugin.getUserMediaSource()
            ?: AppsFlyerEventsPlugin.getUserCampaign())

        // The three known keys fill the getters; the extra entry has no getter of its own.
        listener.onConversionDataSuccess(mutableMapOf("af_status" to "Non-organic", "media_source" to "ads_net",
            "campaign" to "summer", "other" to "x"))
        assertEquals("Non-organic", AppsFlyerEventsPlugin.getAFStatus())
        assertEquals("ads_net", AppsFlyerEventsPlugin.getUserMediaSource())
        assertEquals("summer", AppsFlyerEventsPlugin.getUserCampaign())
    }

    @Test
    fun gameEventsReachAppsFlyerAsAfEvents() {
        // Each call adds one event, in call order; the revenue must stay a Float for the maps to
        // compare equal.
        AppsFlyerEventsPlugin.logPurchaseEvent(1.99f, "USD", "gems_100", "gems")
        AppsFlyerEventsPlugin.logAdViewEvent("rewarded")
        AppsFlyerEventsPlugin.logAdClickEvent("banner")
        assertEquals(listOf(
            Event("af_purchase", mapOf("af_revenue" to 1.99f, "af_currency" to "USD",
                "af_content_id" to "gems_100", "af_content_type" to "gems")),
            Event("af_ad_view", mapOf("af_adrev_ad_type" to "rewarded")),
            Event("af_ad_click", mapOf("af_adrev_ad_type" to "banner"))
        ), appsFlyer.events)
    }

    @Test
    fun activityTrackingFollowsTheLifecycle() {
        val game = launchGame()
        assertSame(game.get(), AfterverseApplication.currentActivity)
        assertSame(game.get(), AfterverseApplication.unityActivity)
        // currentActivity follows the activity created most recently, while unityActivity is set
        // only by the game activity.
        val other = Robolectric.buildActivity(UrlSchemeSolverActivity::class.java).create().get()
        assertSame(other, AfterverseApplication.currentActivity)
        // Destroying the game clears unityActivity but leaves currentActivity alone, since another
        // activity is current.
        game.pause().stop().destroy()
        assertNull(AfterverseApplication.unityActivity)
        assertSame(other, AfterverseApplication.currentActivity)
    }

    @Test
    fun gameScreenShowsThePlayerAndForwardsLifecycleAndInput() {
        val game = launchGame()
        val activity = game.get()
        val player = playerOf(activity)
        // Resuming unpauses the player, and window focus is passed on in both directions.
        game.windowFocusChanged(true)
        assertFalse(player.isPaused)
        assertTrue(player.hasWindowFocus)
        game.pause()
        assertTrue(player.isPaused)
        game.resume().windowFocusChanged(false)
        assertFalse(player.isPaused)
        assertFalse(player.hasWindowFocus)

        // The activity handles the orientation change itself: the same instance remains and the
        // player receives the new configuration.
        val landscape = Configuration(activity.resources.configuration)
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE
        game.configurationChange(landscape)
        assertSame(activity, game.get())
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, player.lastConfiguration!!.orientation)
        // A new intent reaches the player and also replaces the activity's intent, so later reads
        // of getIntent see the link.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("afterverse://x"))
        game.newIntent(link)
        assertEquals("afterverse://x", player.lastIntent!!.dataString)
        assertEquals("afterverse://x", activity.intent.dataString)
        activity.onLowMemory()
        assertEquals(1, player.lowMemoryCalls)

        val key = KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)
        // An ACTION_MULTIPLE event with repeat 3 is passed on as one event, like the plain key and
        // the touch, and in the same order.
        val keys = KeyEvent(0, 0, KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_A, 3)
        val touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5f, 5f, 0)
        activity.dispatchKeyEvent(key)
        activity.dispatchKeyEvent(keys)
        activity.dispatchTouchEvent(touch)
        assertEquals(listOf(key, keys, touch), player.injectedEvents)
    }

    @Test
    fun onlyTheCriticalTrimLevelReachesThePlayer() {
        val activity = launchGame().get()
        // RUNNING_LOW and UI_HIDDEN leave the player untouched; only RUNNING_CRITICAL counts as
        // one low-memory call.
        activity.onTrimMemory(TRIM_MEMORY_RUNNING_LOW)
        activity.onTrimMemory(TRIM_MEMORY_UI_HIDDEN)
        assertEquals(0, playerOf(activity).lowMemoryCalls)
        activity.onTrimMemory(TRIM_MEMORY_RUNNING_CRITICAL)
        assertEquals(1, playerOf(activity).lowMemoryCalls)
    }

    @Test
    fun externalAppOpensTheInstalledPackagesLaunchIntentWithTheExtras() {
        launchGame()
        val main = ComponentName("com.example.friend", "com.example.friend.Main")
        // Registering a launcher activity for the package lets the package manager return a launch
        // intent for it.
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(main)
            addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        // Clears messages sent during the game start, so only the plugin's callbacks are counted.
        UnityPlayer.clearMessages()
        // The FROM_APP entry becomes the launch intent's data and the other entries become extras;
        // on success OnOpened is sent to Bridge with an empty message.
        ExternalAppOpenerPlugin.callExternalApp("Bridge", "OnOpened", "OnFailed", main.packageName,
            hashMapOf("FROM_APP" to "friend://room/3", "who" to "me"))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(main, started.component)
        assertEquals("friend://room/3", started.dataString)
        assertEquals("me", started.getStringExtra("who"))
        assertEquals(listOf(UnityPlayer.Message("Bridge", "OnOpened", "")), UnityPlayer.messages)

        // Without a URL the app is still opened.
        ExternalAppOpenerPlugin.callExternalApp("Bridge", "OnOpened", "OnFailed", main.packageName, hashMapOf("who" to "me"))
        // Without FROM_APP the launch intent carries no data, and OnOpened is still sent a second
        // time.
        assertEquals(main to null, shadowOf(app).nextStartedActivity.let { it.component to it.data })
        assertEquals(2, UnityPlayer.messages.count { it.method == "OnOpened" })
    }

    @Test
    fun externalAppFallsBackToViewingTheUrlAndReportsAFailedStart() {
        launchGame()
        // With checkActivities on, startActivity throws ActivityNotFoundException when no activity
        // resolves, so the failure path can run.
        shadowOf(app).checkActivities(true)
        UnityPlayer.clearMessages()
        // An absent package has no launch intent, so the plugin starts an ACTION_VIEW intent for
        // the FROM_APP url and keeps the other entries as extras.
        ExternalAppOpenerPlugin.callExternalApp("Bridge", "OnOpened", "OnFailed", "com.example.absent",
            hashMapOf("FROM_APP" to "afterverse://shop?item=7", "who" to "me"))
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("afterverse://shop?item=7", view.dataString)
        assertEquals("me", view.getStringExtra("who"))

        ExternalAppOpenerPlugin.callExternalApp("Bridge", "OnOpened", "OnFailed", "com.example.absent",
            hashMapOf("FROM_APP" to "nowhere://x"))
        assertNull(shadowOf(app).nextStartedActivity)
        // Destructuring needs at least two messages: OnOpened from the first call, then OnFailed
        // from the second.
        val (ok, failed) = UnityPlayer.messages
        assertEquals(UnityPlayer.Message("Bridge", "OnOpened", ""), ok)
        assertEquals("OnFailed", failed.method)
        // Robolectric's ActivityNotFoundException says which action found no activity.
        assertEquals(Intent.ACTION_VIEW, failed.message)
    }
}
