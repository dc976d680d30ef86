/*
 * Classifies products by how they are sold; only IN_APP_CONSUMABLE should be consumed, and
 * findByCode returns null for an unknown code.
 */
package com.drabeza.faster.sdk.billing.integration.google.playstore.model.sku

enum class SkuType(val code: String) {
    IN_APP_CONSUMABLE("IN_APP_CONSUMABLE"),
    IN_APP_NON_CONSUMABLE("IN_APP_NON_CONSUMABLE"),
    SUBSCRIPTION("SUBSCRIPTION");

    fun shouldBeConsumed(): Boolean = this == IN_APP_CONSUMABLE

    companion object {
        fun findByCode(code: String) =
            SkuType.values().firstOrNull {
                it.code == code
            }
    }
}
