/*
 * Holds the customer returned in a retrieve-customer response body.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.server.response

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class RetrieveCustomerResponseBody(
    val customer: Customer,
)
