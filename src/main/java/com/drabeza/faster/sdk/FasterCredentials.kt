/*
 * Reads the SDK application key and secret from context metadata named under the
 * com.drabeza.faster.sdk prefix, and caches them in one lazily built instance.
 */
package com.drabeza.faster.sdk

import android.content.Context

import com.drabeza.faster.sdk.extensions.metadata

/**
 * Creates a singleton object that contains all necessary SDK credentials
 */
internal class FasterCredentials private constructor(
    val applicationKey: String,
    val secret: String,
) {

    companion object {
        private var instance: FasterCredentials? = null

        private const val KEY = "application_key"
        private const val SECRET = "application_secret"

        /**
         * Synchronized so that concurrent first calls can't build and store two instances.
         */
        @Synchronized
        @Throws(IllegalArgumentException::class)
        fun getInstance(context: Context): FasterCredentials {

            // Later calls return the cache and ignore the context. A missing entry throws, and
            // nothing is cached, so the next call retries.
            return (instance ?: run {
                val applicationKey = context.metadata("com.drabeza.faster.sdk.$KEY")
                    ?: throw IllegalArgumentException("Application key is required")

                val applicationSecret = context.metadata("com.drabeza.faster.sdk.$SECRET")
                    ?: throw IllegalArgumentException("Application secret is required")

                FasterCredentials(applicationKey, applicationSecret)
            }).also {
                instance = it
            }
        }
    }

    /**
     * Present but empty values get past the null checks and are rejected here, so no instance is
     * stored.
     */
    init {
        require(applicationKey.isNotEmpty()) { "Application must not be empty" }
        require(secret.isNotEmpty()) { "Application secret must not be empty" }
    }
}
