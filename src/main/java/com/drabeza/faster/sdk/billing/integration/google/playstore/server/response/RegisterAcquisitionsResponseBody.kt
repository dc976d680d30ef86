/*
 * Response body that wraps the list of registered acquisitions.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.server.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal data class RegisterAcquisitionsResponseBody(
    val acquisitions: List<RegisteredAcquisition>
)
