package com.drabeza.faster.sdk.services.http.v1

/** A body that gives its fields as a map of JSON values. */
interface RequestBody {
    fun toMap(): Map<String, Any?>
}
