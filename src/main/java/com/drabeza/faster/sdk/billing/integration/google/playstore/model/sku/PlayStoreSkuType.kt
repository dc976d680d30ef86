package com.drabeza.faster.sdk.billing.integration.google.playstore.model.sku

enum class PlayStoreSkuType(internal val playStoreType: String) {
    SUBSCRIPTION("subs"), INAPP("inapp");

    companion object {
        /**
         * Exact, case-sensitive match; returns null for any other string.
         */
        fun from(playStoreType: String) =
            PlayStoreSkuType.values().firstOrNull { it.playStoreType == playStoreType }
    }
}
