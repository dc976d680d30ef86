package com.drabeza.faster.sdk.services.http

/** The body the Faster server answers a failed request with. */
data class ErrorResponseBody(
    val code: String,
    val description: String
)
