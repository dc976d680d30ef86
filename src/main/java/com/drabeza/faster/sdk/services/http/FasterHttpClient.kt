/*
 * Turns a queued Request into a synchronous OkHttp call against the manifest's base URL. The body
 * is encoded with the RequestBody adapter, the path is resolved against the base, the application
 * key and extra headers are added, and then the finished request is signed and the signature added
 * as one more header. Construction throws when the manifest has no server URL, and send blocks its
 * calling thread until the whole response body is read.
 */
package com.drabeza.faster.sdk.services.http

import android.content.Context
import com.drabeza.faster.sdk.FasterCredentials
import com.drabeza.faster.sdk.analytics.service.AnalyticsService
import com.drabeza.faster.sdk.extensions.metadata
import com.drabeza.faster.sdk.services.http.v2.HttpMethod
import com.drabeza.faster.sdk.services.http.v2.Request
import com.drabeza.faster.sdk.services.http.v2.RequestBody
import com.drabeza.faster.sdk.util.Authentication
import com.drabeza.faster.sdk.util.Log
import com.squareup.moshi.Moshi
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * Sends requests as JSON to the Faster server named by the manifest setting [SERVER_URL_KEY],
 * each one carrying the application key and its signature.
 */
internal class FasterHttpClient(
    context: Context,
    private val moshi: Moshi = AnalyticsService.moshi,
    private val okHttpClient: OkHttpClient = OkHttpClient()
) {
    private val credentials = FasterCredentials.getInstance(context)

    /**
     * toHttpUrl also throws IllegalArgumentException when the value is not an http or https URL.
     */
    private val baseUrl = (context.metadata(SERVER_URL_KEY)
        ?: throw IllegalArgumentException("Server url is required")).toHttpUrl()

    private val bodyAdapter = moshi.adapter(RequestBody::class.java)

    @Throws(IOException::class)
    fun send(request: Request, headers: Map<String, String> = emptyMap()): HttpResponse {
        val json = request.body?.let { bodyAdapter.toJson(it) }
        // OkHttp needs a body for POST, PUT and PATCH, so these get an empty JSON body when the
        // request has none; GET and DELETE without a body send none.
        val body = json?.toRequestBody(JSON)
            ?: if (request.method == HttpMethod.GET || request.method == HttpMethod.DELETE) null else "".toRequestBody(JSON)
        val builder = okhttp3.Request.Builder()
            .url(baseUrl.resolve(request.path) ?: throw IOException("Invalid path ${request.path}"))
            .method(request.method.name, body)
            .header(Authentication.APPLICATION_KEY_HEADER, credentials.applicationKey)
        // header() replaces, so a caller header named like the application key header overrides
        // it.
        headers.forEach { (name, value) -> builder.header(name, value) }
        val unsigned = builder.build()
        // The signature covers the unsigned request as built, so every header and the body must be
        // set before this line.
        val signed = unsigned.newBuilder()
            .header(Authentication.REQUEST_SIGNATURE_HEADER, Authentication.sign(unsigned, credentials.secret))
            .build()

        val start = System.currentTimeMillis()
        // Non-2xx codes come back as an HttpResponse; only network failures throw. use closes the
        // response after its body is read into a string.
        okHttpClient.newCall(signed).execute().use { response ->
            val latency = System.currentTimeMillis() - start
            Log.debug("${request.method} ${request.path} answered ${response.code} in $latency ms")
            return HttpResponse(response.code, response.body?.string(), latency, moshi)
        }
    }

    companion object {
        const val SERVER_URL_KEY = "com.drabeza.faster.sdk.server_url"
        private val JSON = "application/json; charset=utf-8".toMediaType()
    }
}
