/*
 * Holds a token-based sign-in request and turns it into a CreateAuthSessionWithTokenBody, building
 * the credentials map from the provider, the credential type and the token.
 */
package com.drabeza.faster.sdk.account.request.model.request

import com.drabeza.faster.sdk.account.identity.CredentialType
import com.drabeza.faster.sdk.account.identity.IdentityProvider
import com.drabeza.faster.sdk.account.model.DeviceInfo
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class CreateAuthSessionWithTokenRequest(
    val identityProvider: IdentityProvider,
    val type: CredentialType,
    val token: String
) : CreateAuthSessionRequest {
    /**
     * The deviceInfo passed in, possibly null, goes into the body unchanged; type and token are
     * not kept as fields, only the credentials map built from them.
     */
    override fun buildRequest(deviceInfo: DeviceInfo?): CreateAuthSessionWithTokenBody {
        return CreateAuthSessionWithTokenBody(
            identityProvider = identityProvider,
            credentials = identityProvider.toIdentityProviderCredentials(type, token),
            deviceInfo = deviceInfo
        )
    }
}
