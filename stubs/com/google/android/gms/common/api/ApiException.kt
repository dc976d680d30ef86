/*
 * Stand-in for Google Play services' ApiException (com.google.android.gms.common.api): a failed
 * Google call and its status code.
 */
package com.google.android.gms.common.api

class ApiException(val statusCode: Int, reason: String) : Exception("$statusCode: $reason")
