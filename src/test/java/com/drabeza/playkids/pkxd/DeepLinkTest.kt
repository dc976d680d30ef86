/*
 * Checks how a url-scheme link reaches the game. UrlSchemeSolverActivity, opened with a VIEW
 * intent, finishes and starts UnityPlayerActivity with the link in the "FROM_APP" extra, and
 * UrlSchemePlugin.getUrlSchemeIntent then returns the link. Before each test, noGameRuns clears
 * two SDK singletons and the application's activity fields, so the solver sees no running game
 * unless a test builds one.
 */
package com.drabeza.playkids.pkxd

import android.content.Intent
import android.net.Uri
import com.drabeza.afterverse.player.AfterverseApplication
import com.drabeza.afterverse.player.UnityPlayerActivity
import com.drabeza.afterverse.plugins.UrlSchemePlugin
import com.drabeza.playkids.pkxd.base.urlscheme.UrlSchemeSolverActivity
import com.drabeza.testing.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    private val app = RuntimeEnvironment.getApplication()
    private val link = "afterverse://shop?item=7"

    @Before
    fun noGameRuns() {
        TestSupport.resetStatic("com.drabeza.faster.sdk.FasterCredentials", "instance")
        TestSupport.resetStatic("com.drabeza.faster.sdk.services.storage.StorageService", "instance")
        AfterverseApplication.currentActivity = null
        AfterverseApplication.unityActivity = null
    }

    private fun openLink(uri: String?) =
        Robolectric.buildActivity(UrlSchemeSolverActivity::class.java, Intent(Intent.ACTION_VIEW, uri?.let(Uri::parse)))
            .create().get()

    @Test
    fun linkStartsTheGameWhenNoneRunsAndTheGameReadsIt() {
        assertTrue(openLink(link).isFinishing)
        // The application's shadow holds the activity the solver started.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(UnityPlayerActivity::class.java.name, started.component!!.className)
        assertEquals(link, started.getStringExtra("FROM_APP"))

        // Building the game from the started intent, as Android would, is what lets the plugin
        // read the link.
        Robolectric.buildActivity(UnityPlayerActivity::class.java, started).setup()
        assertEquals(link, UrlSchemePlugin.getUrlSchemeIntent())
    }

    @Test
    fun linkGoesOnTheRunningGamesIntent() {
        val game = Robolectric.buildActivity(UnityPlayerActivity::class.java).setup()
        assertTrue(openLink(link).isFinishing)
        // With a game running, the solver also writes the link onto that game's intent.
        assertEquals(link, game.get().intent.getStringExtra("FROM_APP"))
        val started = shadowOf(app).nextStartedActivity
        assertEquals(UnityPlayerActivity::class.java.name, started.component!!.className)

        // Single task: Android hands the intent to the running game.
        game.newIntent(started)
        assertEquals(link, UrlSchemePlugin.getUrlSchemeIntent())
    }

    @Test
    fun solverWithoutUriStartsNothingAndFinishes() {
        assertTrue(openLink(null).isFinishing)
        // Null: no activity was started.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun urlSchemeFallsBackToTheIntentData() {
        Robolectric.buildActivity(UnityPlayerActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("afterverse://profile"))).setup()
        // With no FROM_APP extra, the link comes from the intent's data.
        assertEquals("afterverse://profile", UrlSchemePlugin.getUrlSchemeIntent())
    }
}
