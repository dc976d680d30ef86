package com.drabeza.faster.sdk.account.request.model.response

import com.drabeza.faster.sdk.account.identity.IdentityType
import com.squareup.moshi.JsonClass

/**
 * The auth session the Faster server created; authToken is what later calls send.
 */
@JsonClass(generateAdapter = true)
data class CreateAuthSessionResponseBody(
    val userId: String,
    val sessionId: String,
    val identity: String,
    val type: IdentityType,
    val authToken: String
)
