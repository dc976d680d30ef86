/*
 * Base exception for SDK failures, with a message and optional cause.
 */
package com.drabeza.faster.sdk.exception

open class FasterSDKException(message: String, cause: Throwable? = null) : Exception(message, cause)
