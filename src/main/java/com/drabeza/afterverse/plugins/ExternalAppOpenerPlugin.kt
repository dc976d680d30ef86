/*
 * Opens another app for Unity. It uses the package's launch intent, or a plain ACTION_VIEW intent
 * when none exists. It copies the given extras, then reports success, or the exception message, to
 * the named Unity callback methods.
 */
package com.drabeza.afterverse.plugins

import android.content.Intent
import android.net.Uri

import com.drabeza.afterverse.player.UnityPlayerActivity

object ExternalAppOpenerPlugin : UnityPlugin() {
    fun callExternalApp(callbackObjectName: String, callbackSuccessMethodName: String,
                        callbackErrorMethodName: String,
                        externalAppPackageName: String, intentExtras: HashMap<String, String>
    ) {
        var intent = getActivity()?.packageManager?.getLaunchIntentForPackage(externalAppPackageName)

        if (intent == null) {
            intent = Intent(Intent.ACTION_VIEW)
        }

        // The FROM_APP extra also becomes the intent's data URI, which the ACTION_VIEW fallback
        // needs in order to resolve a target.
        intentExtras[UrlSchemePlugin.URL_SCHEME_KEY]?.let { intent.data = Uri.parse(it) }
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK

        for ((key, value) in intentExtras) {
            intent.putExtra(key, value)
        }

        try {
            getActivity()?.startActivity(intent)
            UnityPlayerActivity.sendMessageToUnity(callbackObjectName, callbackSuccessMethodName, "")
        } catch (ex: Exception) {
            UnityPlayerActivity.sendMessageToUnity(callbackObjectName, callbackErrorMethodName, ex.message)
        }

    }
}
