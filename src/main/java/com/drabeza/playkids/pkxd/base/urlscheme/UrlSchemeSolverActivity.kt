package com.drabeza.playkids.pkxd.base.urlscheme

import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.drabeza.afterverse.player.AfterverseApplication
import com.drabeza.afterverse.player.UnityPlayerActivity

class UrlSchemeSolverActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "Intent data " + intent.data)
        if (intent != null && intent.data != null) {
            val data = intent.dataString
            configureAndStartUnityActivity(data ?: "")
        }
        // Always closes, whether or not a URI arrived; this activity only forwards to the Unity
        // activity.
        finish()
    }

    private fun configureAndStartUnityActivity(navigationJson: String) {
        if (AfterverseApplication.unityActivity != null) {
            val unityActivity = AfterverseApplication.unityActivity
            if (unityActivity != null) {
                // Reuses the running Unity activity's own intent, so "FROM_APP" is written onto
                // that object and overwrites any earlier value.
                val unityIntent = unityActivity.intent
                unityIntent.putExtra("FROM_APP", navigationJson)
                startActivity(unityIntent)
            }
        } else {
            val unityIntent = Intent(this, UnityPlayerActivity::class.java)
            unityIntent.putExtra("FROM_APP", navigationJson)
            unityIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
            startActivity(unityIntent)
        }
    }

    companion object {
        private const val TAG = "UrlSchemeSolverActivity"
    }
}
