package com.drabeza.faster.sdk.billing.model

/**
 * The Faster environment a product's billing runs against.
 */
enum class Environment {
    SANDBOX, PRODUCTION
}
