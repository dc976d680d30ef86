package com.drabeza.faster.sdk.services.http.v2

import com.squareup.moshi.JsonClass
import java.util.Date

/** A call to the Faster server, as the request queue keeps it. */
@JsonClass(generateAdapter = true)
data class Request(
    val method: HttpMethod,
    val path: String,
    val body: RequestBody? = null,
    val priority: RequestPriority = RequestPriority.NORMAL,
    val createdAt: Date = Date()
)

enum class HttpMethod {
    GET, POST, PUT, PATCH, DELETE
}

enum class RequestPriority {
    LOW, NORMAL, HIGH
}

/** What a [Request] carries; each body is written by its own class's adapter. */
interface RequestBody

/** A body given as plain JSON values: a v1 body's map, or any body read back from storage. */
data class MapRequestBody(val content: Map<String, Any?>) : RequestBody
