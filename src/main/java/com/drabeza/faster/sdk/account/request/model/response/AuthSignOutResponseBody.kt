/*
 * Models a sign-out response as one required success flag for Moshi.
 */
package com.drabeza.faster.sdk.account.request.model.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class AuthSignOutResponseBody(
    val success: Boolean
)
