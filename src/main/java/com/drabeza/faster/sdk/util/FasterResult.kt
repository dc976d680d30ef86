package com.drabeza.faster.sdk.util

/**
 * Either a value or the exception that took its place.
 */
class FasterResult<out E, out V> private constructor(
    val value: V?,
    val exception: E?,
    private val failed: Boolean
) {
    fun isException(): Boolean = failed

    companion object {
        fun <V> value(value: V): FasterResult<Nothing, V> = FasterResult(value, null, false)

        fun <E> exception(exception: E): FasterResult<E, Nothing> = FasterResult(null, exception, true)
    }
}

/**
 * The value, or what [handle] makes of the exception.
 */
@Suppress("UNCHECKED_CAST")
inline fun <E, V> FasterResult<E, V>.getOrHandle(handle: (E) -> V): V =
    if (isException()) handle(exception as E) else value as V

@Suppress("UNCHECKED_CAST")
inline fun <E, V> FasterResult<E, V>.getOrElse(default: () -> V): V =
    if (isException()) default() else value as V
