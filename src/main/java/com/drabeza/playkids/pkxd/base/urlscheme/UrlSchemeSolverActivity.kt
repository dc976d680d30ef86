/*
 * Takes the data URI from the launching intent, passes it to the Unity player activity under
 * UrlSchemePlugin.URL_SCHEME_KEY, and then closes itself.
 */
package com.drabeza.playkids.pkxd.base.urlscheme

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.drabeza.afterverse.player.AfterverseApplication
import com.drabeza.afterverse.player.UnityPlayerActivity
import com.drabeza.afterverse.plugins.UrlSchemePlugin

class UrlSchemeSolverActivity : FragmentActivity() {

    /**
     * The activity finishes on every path, so it never stays on screen, and an intent without a
     * data URI forwards nothing.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "Intent data " + intent.data)
        if (intent != null && intent.data != null) {
            val data = intent.dataString
            configureAndStartUnityActivity(data ?: "")
        }
        finish()
    }

    private fun configureAndStartUnityActivity(uri: String) {
        // The shared Unity activity reference chooses between reusing its existing intent and
        // building a new one.
        val unityActivity = AfterverseApplication.unityActivity
        if (unityActivity != null) {
            // Reuses the running Unity activity's own intent, so the URI is written onto that
            // object and overwrites any earlier value.
            val unityIntent = unityActivity.intent
            unityIntent.putExtra(UrlSchemePlugin.URL_SCHEME_KEY, uri)
            startActivity(unityIntent)
        } else {
            val unityIntent = Intent(this, UnityPlayerActivity::class.java)
            unityIntent.putExtra(UrlSchemePlugin.URL_SCHEME_KEY, uri)
            // With this flag set, if UnityPlayerActivity is already at the top of the task, it
            // gets the intent through onNewIntent and no second instance is created.
            unityIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(unityIntent)
        }
    }

    companion object {
        private const val TAG = "UrlSchemeSolverActivity"
    }
}
