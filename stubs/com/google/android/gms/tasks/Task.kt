/*
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks), the result of an
 * asynchronous Google call. The sign-in stand-in answers at once, so each task is created
 * complete, holding either its result or the exception it failed with.
 */
package com.google.android.gms.tasks

class Task<TResult> internal constructor(
    internal val result: TResult?,
    internal val exception: Exception?
)
