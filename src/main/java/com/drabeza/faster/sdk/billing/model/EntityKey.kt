package com.drabeza.faster.sdk.billing.model

/**
 * Names an entity kept by the Faster server: the product and environment it belongs to, and its
 * id there.
 */
data class EntityKey<T>(
    val productId: String,
    val environment: Environment,
    val id: T
)
