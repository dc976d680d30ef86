/*
 * String helpers: sanitize strips NUL characters and returns null when nothing remains, and
 * toUuidOrNull parses a UUID without throwing.
 */
package com.drabeza.faster.sdk.util

import java.util.UUID

fun sanitize(string: String): String? {
    val sanitized = string.replace("\u0000", "")

    return sanitized.ifEmpty { null }
}

private fun String.toUuid(): UUID =
    UUID.fromString(this)

internal fun String.toUuidOrNull(): UUID? =
    try {
        toUuid()
    } catch (e: Exception) {
        null
    }
