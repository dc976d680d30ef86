/*
 * Body asking the Faster server for an auth session: the provider, its credentials map and
 * optionally the device, serialized by Moshi.
 */
package com.drabeza.faster.sdk.account.request.model.request

import com.drabeza.faster.sdk.account.identity.IdentityProvider
import com.drabeza.faster.sdk.account.model.DeviceInfo
import com.drabeza.faster.sdk.services.http.v2.RequestBody
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateAuthSessionWithTokenBody(
    val identityProvider: IdentityProvider,
    val credentials: Map<String, Any>,
    val deviceInfo: DeviceInfo?
) : RequestBody
