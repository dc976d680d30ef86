package com.drabeza.faster.sdk.account.request.model.request

import com.drabeza.faster.sdk.account.identity.IdentityProvider
import com.drabeza.faster.sdk.services.http.v2.RequestBody
import com.squareup.moshi.JsonClass

/**
 * Links the provider's credential to the auth session the request is sent for.
 */
@JsonClass(generateAdapter = true)
data class LinkCredentialTokenRequestBody(
    val identityProvider: IdentityProvider,
    val credentials: Map<String, Any>
) : RequestBody
