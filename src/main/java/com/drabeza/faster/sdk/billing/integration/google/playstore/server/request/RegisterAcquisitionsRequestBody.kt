/*
 * Bundles one platform id with a list of SKU acquisitions to register in a single request,
 * serialized by Moshi through a generated adapter.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.server.request

import com.drabeza.faster.sdk.services.http.v2.RequestBody
import com.squareup.moshi.JsonClass
import java.util.UUID

@JsonClass(generateAdapter = true)
data class RegisterAcquisitionsRequestBody(
    val billingPlatformId: UUID,
    val acquisitions: List<SkuAcquisition>
): RequestBody
