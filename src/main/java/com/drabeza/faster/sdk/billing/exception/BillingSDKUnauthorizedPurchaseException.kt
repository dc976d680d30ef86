/*
 * Billing error for an unauthorized purchase, carrying only a message and cause.
 */
package com.drabeza.faster.sdk.billing.exception

class BillingSDKUnauthorizedPurchaseException(message: String, cause: Throwable? = null) :
    BillingSDKException(message, cause)
