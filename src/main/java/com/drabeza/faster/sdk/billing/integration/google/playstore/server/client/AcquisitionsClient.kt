/*
 * Sends acquisition registrations to the billing server and turns the HTTP reply into either a
 * parsed response body or an exception. register sends the request and converts the result with
 * toLocal into the nested HttpResponse. It then branches on the status code. HttpResponse supplies
 * the Moshi parsing used for both success and error bodies, falling back to a default Moshi when
 * none is attached.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.server.client

import com.drabeza.faster.sdk.billing.client.request.BillingRequestClient
import com.drabeza.faster.sdk.billing.exception.BillingSDKException
import com.drabeza.faster.sdk.billing.exception.BillingSDKUnauthorizedPurchaseException
import com.drabeza.faster.sdk.billing.integration.google.playstore.logger.FasterBillingGooglePlayStoreLogger
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.request.FasterBillingGooglePlayStoreServerAPI
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.request.RegisterAcquisitionsRequestBody
import com.drabeza.faster.sdk.billing.integration.google.playstore.server.response.RegisterAcquisitionsResponseBody
import com.drabeza.faster.sdk.exception.FasterSDKException
import com.drabeza.faster.sdk.services.http.ErrorResponseBody
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi
import java.io.IOException

internal class AcquisitionsClient(private val requestClient: BillingRequestClient) {

    @Throws(IOException::class)
    fun register(request: RegisterAcquisitionsRequestBody): RegisterAcquisitionsResponseBody {
        FasterBillingGooglePlayStoreLogger.debug("About to register acquisitions on faster $request")

        val httpResponse = requestClient.send(
            FasterBillingGooglePlayStoreServerAPI.REGISTER_ACQUISITIONS_METHOD,
            "v1/integration/google-play/acquisitions",
            request,
        ).toLocal()

        // Any 2xx code, such as 200 or 204, counts as success; a 204 with no body still reaches
        // toResponseBody, which throws when the body is null.
        if (httpResponse.code in 200..299) {
            FasterBillingGooglePlayStoreLogger.debug("Acquisitions sucessfully registered on faster with response ${httpResponse.body}")

            return httpResponse.toResponseBody()
        }

        // A 401 is kept apart so callers can tell an unauthorized purchase from other failures;
        // every other non-2xx code becomes a plain BillingSDKException.
        if (httpResponse.code == 401) {
            val errorMessage = httpResponse.toErrorResponseBody()
            FasterBillingGooglePlayStoreLogger.error("Unauthorized error while registering acquisition $errorMessage")
            throw BillingSDKUnauthorizedPurchaseException(errorMessage.description)
        }

        // If the error body itself is missing or unparseable, the FasterSDKException from parsing
        // is thrown instead of BillingSDKException.
        val errorMessage = httpResponse.toErrorResponseBody()
        FasterBillingGooglePlayStoreLogger.error("There was an error while registering acquisition $errorMessage")
        throw BillingSDKException(errorMessage.description)
    }

    data class HttpResponse(
        val code: Int,
        val body: String?,
        val latency: Long? = null,
        val moshi: Moshi? = null,
    ) {

        @Throws(FasterSDKException::class, IOException::class)
        fun <T> toResponseBody(adapter: JsonAdapter<T>): T {
            // A null body and JSON that parses to null are both reported as FasterSDKException;
            // malformed JSON surfaces from the adapter as an IOException.
            val body = body ?: throw FasterSDKException("Response body should not be null")
            return adapter.fromJson(body) ?: throw FasterSDKException("Error while parsing response json")
        }

        @Throws(FasterSDKException::class, IOException::class)
        inline fun <reified T> toResponseBody(): T {
            val parser = moshi ?: Moshi.Builder().build()
            val adapter = parser.adapter(T::class.java)
            return toResponseBody(adapter)
        }

        @Throws(FasterSDKException::class, IOException::class)
        fun toErrorResponseBody(): ErrorResponseBody {
            val parser = moshi ?: Moshi.Builder().build()
            val adapter = parser.adapter(ErrorResponseBody::class.java)
            return toResponseBody(adapter)
        }
    }
}
