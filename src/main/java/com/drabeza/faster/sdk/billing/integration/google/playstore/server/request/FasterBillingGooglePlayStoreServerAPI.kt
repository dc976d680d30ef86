package com.drabeza.faster.sdk.billing.integration.google.playstore.server.request

import com.drabeza.faster.sdk.services.http.v2.HttpMethod

/**
 * The methods of the Faster server's Google Play billing calls.
 */
object FasterBillingGooglePlayStoreServerAPI {
    val REGISTER_ACQUISITIONS_METHOD = HttpMethod.POST
    val REGISTER_PURCHASE_METHOD = HttpMethod.POST
}
