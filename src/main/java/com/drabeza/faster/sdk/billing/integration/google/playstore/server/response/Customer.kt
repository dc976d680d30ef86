/*
 * Response model for a customer identified by an EntityKey of UUID, with an optional name and
 * email.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.server.response

import com.drabeza.faster.sdk.billing.model.EntityKey
import com.squareup.moshi.JsonClass
import java.util.UUID

@JsonClass(generateAdapter = true)
data class Customer(
    val key: EntityKey<UUID>,
    val name: String?,
    val email: String?
)
