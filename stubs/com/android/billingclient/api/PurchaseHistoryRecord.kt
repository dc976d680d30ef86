/*
 * Part of the Play Billing Library stand-in (com.android.billingclient.api): a past purchase as
 * Play's history lists it.
 */
package com.android.billingclient.api

class PurchaseHistoryRecord(val originalJson: String, val signature: String)
