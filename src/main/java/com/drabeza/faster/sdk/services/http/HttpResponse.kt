package com.drabeza.faster.sdk.services.http

import com.drabeza.faster.sdk.exception.FasterSDKException
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Moshi

/** The Faster server's answer: status code, body text, time taken in ms and the Moshi to read it. */
data class HttpResponse(
    val code: Int,
    val body: String?,
    val latency: Long? = null,
    val moshi: Moshi? = null,
) {
    @Throws(FasterSDKException::class, java.io.IOException::class)
    fun <T> toResponseBody(adapter: JsonAdapter<T>): T {
        val body = body ?: throw FasterSDKException("Response body should not be null")
        return adapter.fromJson(body) ?: throw FasterSDKException("Error while parsing response json")
    }

    @Throws(FasterSDKException::class, java.io.IOException::class)
    fun toErrorResponseBody(): ErrorResponseBody =
        toResponseBody((moshi ?: Moshi.Builder().build()).adapter(ErrorResponseBody::class.java))
}
