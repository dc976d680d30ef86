/*
 * Part of the Play Billing Library stand-in (com.android.billingclient.api): the answer code and
 * message of a billing call.
 */
package com.android.billingclient.api

class BillingResult(val responseCode: Int, val debugMessage: String = "")
