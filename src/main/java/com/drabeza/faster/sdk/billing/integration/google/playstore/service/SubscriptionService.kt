package com.drabeza.faster.sdk.billing.integration.google.playstore.service

import android.app.Activity
import android.content.Intent
import android.net.Uri

/**
 * Sends the player to the Play Store's page of their subscriptions for this app.
 */
internal class SubscriptionService {

    fun manageSubscriptionInPlayStore(activity: Activity) {
        val uri = Uri.parse("https://play.google.com/store/account/subscriptions?package=${activity.packageName}")
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
    }
}
