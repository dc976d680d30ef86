/*
 * Registers a purchase with the billing server and reports the outcome as the status code paired
 * with an optional parsed body. Only status 201 yields a body. Any other status is logged with its
 * parsed error body and returned with null, so callers decide what to do from the code.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.server.client

import com.drabeza.faster.sdk.billing.client.request.BillingRequestClient
import com.drabeza.faster.sdk.billing.exception.BillingSDKException
import com.drabeza.faster.sdk.billing.integration.google.playstore.logger.FasterBillingGooglePlayStoreLogger
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.request.FasterBillingGooglePlayStoreServerAPI
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.request.PurchaseRegisterRequestBody
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.response.RegisterPurchaseResponseBody
import com.squareup.moshi.Moshi
import java.io.IOException

internal class PurchaseClient(private val requestClient: BillingRequestClient) {

    @Throws(BillingSDKException::class, IOException::class)
    fun register(
        request: PurchaseRegisterRequestBody,
    ): Pair<Int, RegisterPurchaseResponseBody?> {
        FasterBillingGooglePlayStoreLogger.debug("About to register purchase on faster $request")
        val httpResponse = requestClient.send(
            FasterBillingGooglePlayStoreServerAPI.REGISTER_PURCHASE_METHOD,
            "v1/integration/google-play/purchase",
            request,
        )

        // A 200 or any other non-201 success code takes the error path here, unlike
        // AcquisitionsClient, which accepts the whole 2xx range.
        if (httpResponse.code == 201) {
            // Uses the response's own Moshi when present, otherwise a fresh default one.
            val parser = httpResponse.moshi ?: Moshi.Builder().build()
            val adapter = parser.adapter(RegisterPurchaseResponseBody::class.java)
            val responseBody = httpResponse.toResponseBody(adapter)

            FasterBillingGooglePlayStoreLogger.debug("Purchase sucessfully registered on faster with response ${responseBody}")
            return httpResponse.code to responseBody
        }

        // The error body is parsed only for the log message; its content is not returned.
        val errorMessage = httpResponse.toErrorResponseBody()
        FasterBillingGooglePlayStoreLogger.error("There was an error while registering purchase $errorMessage")

        return httpResponse.code to null
    }
}
