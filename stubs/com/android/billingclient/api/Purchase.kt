/*
 * Part of the Play Billing Library stand-in (com.android.billingclient.api): a purchase, read from
 * the JSON Play keeps for it and the signature of that JSON.
 */
package com.android.billingclient.api

import org.json.JSONObject

class Purchase(val originalJson: String, val signature: String) {
    object PurchaseState {
        const val UNSPECIFIED_STATE = 0
        const val PURCHASED = 1
        const val PENDING = 2
    }

    private val json = JSONObject(originalJson)

    val orderId: String? get() = json.optString("orderId").ifEmpty { null }
    val packageName: String get() = json.optString("packageName")
    val skus: ArrayList<String> get() = arrayListOf(json.optString("productId"))
    val purchaseTime: Long get() = json.optLong("purchaseTime")
    val purchaseState: Int get() = json.optInt("purchaseState", PurchaseState.UNSPECIFIED_STATE)
    val purchaseToken: String get() = json.optString("purchaseToken")
    val developerPayload: String get() = json.optString("developerPayload")
    val isAutoRenewing: Boolean get() = json.optBoolean("autoRenewing")
    val isAcknowledged: Boolean get() = json.optBoolean("acknowledged")

    override fun toString(): String = "Purchase. Json: $originalJson"
}
