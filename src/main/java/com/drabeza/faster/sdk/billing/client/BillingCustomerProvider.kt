package com.drabeza.faster.sdk.billing.client

/**
 * Keeps the customer billing acts for: the user id and the session token of their Faster account,
 * both null until the game hands them over.
 */
class BillingCustomerProvider {
    @Volatile
    var userId: String? = null
        private set

    @Volatile
    var sessionToken: String? = null
        private set

    @Synchronized
    fun updateSession(userId: String, sessionToken: String) {
        this.userId = userId
        this.sessionToken = sessionToken
    }
}
