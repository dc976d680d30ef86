/*
 * Wraps each billing call in a Request and sends it through the Faster HTTP client. When the
 * customer provider holds a session token, it is added as the auth header.
 */
package com.drabeza.faster.sdk.billing.client.request

import android.content.Context
import com.drabeza.faster.sdk.account.request.FasterAccountServerAPI
import com.drabeza.faster.sdk.billing.client.BillingCustomerProvider
import com.drabeza.faster.sdk.services.http.FasterHttpClient
import com.drabeza.faster.sdk.services.http.HttpResponse
import com.drabeza.faster.sdk.services.http.v2.HttpMethod
import com.drabeza.faster.sdk.services.http.v2.Request
import com.drabeza.faster.sdk.services.http.v2.RequestBody
import java.io.IOException

/**
 * Sends billing calls to the Faster server through the signed client, on behalf of the customer's
 * session when there is one.
 */
internal class BillingRequestClient(
    context: Context,
    private val customerProvider: BillingCustomerProvider,
    private val httpClient: FasterHttpClient = FasterHttpClient(context)
) {
    @Throws(IOException::class)
    fun send(method: HttpMethod, path: String, body: RequestBody): HttpResponse {
        // The token is read once on every call. While it is still null, no header is added, so
        // calls made before updateSession go out without one.
        val headers = customerProvider.sessionToken
            ?.let { mapOf(FasterAccountServerAPI.AUTH_TOKEN_HEADER to it) }
            ?: emptyMap()
        // An IOException from the HTTP client reaches the caller unchanged.
        return httpClient.send(Request(method, path, body), headers)
    }
}
