package com.drabeza.afterverse.plugins

import android.util.Log

/**
 * Class responsible to handle game related Intents.
 * Intents to Game can be sent by some other application through an URL request.
 */
object UrlSchemePlugin : UnityPlugin() {
    const val TAG = "UrlSchemeIntentPlugin"

    const val URL_SCHEME_KEY = "FROM_APP"

    /**
     * Returns url intent if exists, otherwise returns "null".
     *
     * @return an String with intent data or "null" in case no intent exists.
     */
    fun getUrlSchemeIntent(): String? {
        var queryParameter: String? = getActivity()?.intent?.getStringExtra(URL_SCHEME_KEY)

        if (queryParameter == null) {
            val uri = getActivity()?.intent?.data
            queryParameter = uri.toString()
        }

        Log.d(TAG, queryParameter)

        return queryParameter
    }

}
