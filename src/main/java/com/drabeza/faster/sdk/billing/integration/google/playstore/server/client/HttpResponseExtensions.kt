package com.drabeza.faster.sdk.billing.integration.google.playstore.server.client

import com.drabeza.faster.sdk.services.http.HttpResponse as FasterHttpResponse

/**
 * The signed client's answer as the acquisitions client reads it.
 */
internal fun FasterHttpResponse.toLocal() = AcquisitionsClient.HttpResponse(code, body, latency, moshi)
