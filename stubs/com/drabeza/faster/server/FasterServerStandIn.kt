/*
 * Stand-in for the Faster backend, the maker's game server, which is not rebuilt here.
 * A plain HTTP server on 127.0.0.1 that checks each request's application key and signature,
 * keeps what it is sent and answers from that. Its routes live beside it, one file per part of
 * the SDK: AnalyticsRoutes, BillingRoutes and AccountRoutes.
 */
package com.drabeza.faster.server

import android.content.Context
import com.drabeza.faster.sdk.analytics.service.AnalyticsService
import com.drabeza.faster.sdk.services.http.ErrorResponseBody
import com.squareup.moshi.Moshi
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URI
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

class FasterServerStandIn(
    val port: Int,
    private val applicationKey: String,
    private val secret: String
) {
    /** One request as it arrived, path without the leading slash. */
    data class Received(
        val method: String,
        val path: String,
        val query: String?,
        val body: String,
        val headers: Map<String, String>,
        val status: Int
    )

    /** What a route reads of a request; [params] holds the values of a template's {name} parts. */
    class Call(
        val method: String,
        val path: String,
        val params: Map<String, String>,
        val body: String,
        private val headers: Map<String, String>,
        private val moshi: Moshi
    ) {
        fun header(name: String): String? = headers[name.lowercase()]

        fun <T> read(type: Class<T>): T =
            moshi.adapter(type).fromJson(body) ?: throw IllegalArgumentException("Empty body")
    }

    /** A route's answer; [body] is written as JSON. */
    class Answer(val code: Int, val body: Any?)

    private class Route(val method: String, val template: List<String>, val handler: (Call) -> Answer)

    val moshi: Moshi = AnalyticsService.moshi

    private val routes = mutableListOf<Route>()
    private val receivedRequests = CopyOnWriteArrayList<Received>()
    private var server: HttpServer? = null

    val received: List<Received> get() = receivedRequests.toList()

    val analytics = AnalyticsRoutes(this)
    val billing = BillingRoutes(this)
    val account = AccountRoutes(this)

    /** Serves [method] on [template], a path such as v1/things/{id}, without the leading slash. */
    fun route(method: String, template: String, handler: (Call) -> Answer) {
        routes += Route(method, template.split('/'), handler)
    }

    fun error(code: Int, description: String) =
        Answer(code, ErrorResponseBody(code.toString(), description))

    fun start(): FasterServerStandIn {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
            createContext("/") { exchange ->
                try {
                    handle(exchange)
                } finally {
                    exchange.close()
                }
            }
            start()
        }
        return this
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    @Synchronized
    private fun handle(exchange: HttpExchange) {
        val uri: URI = exchange.requestURI
        val method = exchange.requestMethod.uppercase()
        val bodyBytes = exchange.requestBody.readBytes()
        val headers = exchange.requestHeaders.entries.associate { it.key.lowercase() to it.value.first() }
        val path = uri.rawPath.removePrefix("/")

        val answer = when {
            headers["x-fstr-application-key"] != applicationKey ->
                error(401, "Unknown application key")
            headers["x-fstr-signature"] != sign(method, uri.rawPath, uri.query ?: "", bodyBytes) ->
                error(401, "Invalid request signature")
            else -> dispatch(method, path, String(bodyBytes), headers)
        }
        receivedRequests += Received(method, path, uri.rawQuery, String(bodyBytes), headers, answer.code)

        val json = answer.body?.let { moshi.adapter(Any::class.java).toJson(it) }?.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(answer.code, json?.size?.toLong() ?: -1)
        json?.let { exchange.responseBody.write(it) }
    }

    private fun dispatch(method: String, path: String, body: String, headers: Map<String, String>): Answer {
        val segments = path.split('/')
        for (route in routes) {
            if (route.method != method || route.template.size != segments.size) continue
            val params = mutableMapOf<String, String>()
            val matches = route.template.zip(segments).all { (part, segment) ->
                if (part.startsWith("{") && part.endsWith("}")) {
                    params[part.substring(1, part.length - 1)] = segment
                    true
                } else part == segment
            }
            if (matches) return route.handler(Call(method, path, params, body, headers, moshi))
        }
        return error(404, "No route for $method $path")
    }

    /** HMAC-SHA256 chained over method, path, query, body and the header's name, in Base64. */
    private fun sign(method: String, path: String, query: String, body: ByteArray): String {
        val parts = listOf(method.toByteArray(), path.toByteArray(), query.toByteArray(), body,
            "X-fstr-signature".toByteArray())
        val digest = parts.fold(secret.toByteArray()) { key, part ->
            Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(key, "HmacSHA256")) }.doFinal(part)
        }
        return Base64.getEncoder().encodeToString(digest)
    }

    companion object {
        /** A stand-in for the app's own settings: key, secret and the port of the server address. */
        fun forApp(context: Context): FasterServerStandIn {
            val metaData = context.packageManager
                .getApplicationInfo(context.packageName, android.content.pm.PackageManager.GET_META_DATA).metaData
            val url = URI(metaData.getString("com.drabeza.faster.sdk.server_url"))
            return FasterServerStandIn(
                url.port,
                metaData.getString("com.drabeza.faster.sdk.application_key")!!,
                metaData.getString("com.drabeza.faster.sdk.application_secret")!!
            )
        }
    }
}
