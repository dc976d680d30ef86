/*
 * Stand-in for Google Play services' Tasks (com.google.android.gms.tasks): makes complete tasks
 * and waits for a task's result, off the main thread only.
 */
package com.google.android.gms.tasks

import android.os.Looper
import java.util.concurrent.ExecutionException

object Tasks {
    @JvmStatic
    fun <TResult> forResult(result: TResult?): Task<TResult> = Task(result, null)

    @JvmStatic
    fun <TResult> forException(exception: Exception): Task<TResult> = Task(null, exception)

    /** The task's result; a failed task throws ExecutionException with its exception as cause. */
    @JvmStatic
    @Throws(ExecutionException::class)
    fun <TResult> await(task: Task<TResult>): TResult {
        check(Looper.myLooper() != Looper.getMainLooper()) { "Must not be called on the main application thread" }
        task.exception?.let { throw ExecutionException(it) }
        @Suppress("UNCHECKED_CAST")
        return task.result as TResult
    }
}
