package com.drabeza.faster.sdk.account.request.model.request

import com.drabeza.faster.sdk.account.model.DeviceInfo
import com.drabeza.faster.sdk.services.http.v2.RequestBody

/**
 * A way to sign in; builds the body that asks the Faster server for an auth session.
 */
interface CreateAuthSessionRequest {
    fun buildRequest(deviceInfo: DeviceInfo?): RequestBody
}
