/*
 * Part of the Faster server stand-in (see FasterServerStandIn): the account routes.
 * Auth sessions are created from a Google Games credential (a server auth code, redeemed with the
 * Google Sign-In stand-in's ServerAuthCodes for the Google account it names), credentials are
 * linked to the session named by the auth token header, and signing out ends that session.
 */
package com.drabeza.faster.server

import com.drabeza.faster.sdk.account.identity.CredentialType
import com.drabeza.faster.sdk.account.identity.IdentityProvider
import com.drabeza.faster.sdk.account.identity.IdentityType
import com.drabeza.faster.sdk.account.model.DeviceInfo
import com.drabeza.faster.sdk.account.request.FasterAccountServerAPI
import com.drabeza.faster.sdk.account.request.model.request.CreateAuthSessionWithTokenBody
import com.drabeza.faster.sdk.account.request.model.request.LinkCredentialTokenRequestBody
import com.drabeza.faster.sdk.account.request.model.response.AuthSignOutResponseBody
import com.drabeza.faster.sdk.account.request.model.response.CreateAuthSessionResponseBody
import com.drabeza.faster.sdk.account.request.model.response.LinkCredentialResponseBody
import com.google.android.gms.auth.api.signin.ServerAuthCodes
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

class AccountRoutes(server: FasterServerStandIn) {

    /** A live auth session: whose it is, the identity it was opened with and the device it is on. */
    data class AuthSession(
        val userId: String,
        val sessionId: String,
        val identity: String,
        val type: IdentityType,
        val authToken: String,
        val deviceInfo: DeviceInfo?
    )

    /** A conflict answered to a link: the session that asked, the credential's owner. */
    data class Merge(val userId: String, val otherUserId: String)

    private val sessionsByToken = ConcurrentHashMap<String, AuthSession>()
    private val userOfIdentity = ConcurrentHashMap<String, String>()
    private val mergesByToken = ConcurrentHashMap<String, Merge>()

    /** Live auth sessions by auth token. */
    val sessions: Map<String, AuthSession> get() = sessionsByToken.toMap()

    /** The user each identity (Google account id) belongs to. */
    val users: Map<String, String> get() = userOfIdentity.toMap()

    /** The merge tokens answered with conflicts. */
    val merges: Map<String, Merge> get() = mergesByToken.toMap()

    /** The user id of a live auth session token; null when unknown or signed out. */
    fun userOfToken(token: String): String? = sessionsByToken[token]?.userId

    init {
        server.route("POST", FasterAccountServerAPI.AUTH_SESSION_PATH) { call ->
            val body = call.read(CreateAuthSessionWithTokenBody::class.java)
            val identity = redeem(body.identityProvider, body.credentials)
                ?: return@route server.error(401, "Unknown or used credential")
            val userId = userOfIdentity.getOrPut(identity) { UUID.randomUUID().toString() }
            val session = open(userId, identity, body.deviceInfo)
            FasterServerStandIn.Answer(201, session.toResponseBody())
        }

        server.route("POST", FasterAccountServerAPI.LINK_CREDENTIAL_PATH) { call ->
            val session = call.header(FasterAccountServerAPI.AUTH_TOKEN_HEADER)?.let(sessionsByToken::get)
                ?: return@route server.error(401, "Unknown auth session")
            val body = call.read(LinkCredentialTokenRequestBody::class.java)
            val identity = redeem(body.identityProvider, body.credentials)
                ?: return@route server.error(401, "Unknown or used credential")
            val owner = userOfIdentity.putIfAbsent(identity, session.userId)
            if (owner == null || owner == session.userId) {
                return@route FasterServerStandIn.Answer(200, LinkCredentialResponseBody())
            }
            val mergeToken = UUID.randomUUID().toString()
            mergesByToken[mergeToken] = Merge(session.userId, owner)
            val ownerSession = open(owner, identity, session.deviceInfo)
            val conflict = LinkCredentialResponseBody.Conflict(
                conflictedUsers = listOf(session, ownerSession).map { it.toConflictedUser() },
                mergeToken = mergeToken
            )
            FasterServerStandIn.Answer(200, LinkCredentialResponseBody(conflict))
        }

        server.route("DELETE", FasterAccountServerAPI.AUTH_SESSION_PATH) { call ->
            call.header(FasterAccountServerAPI.AUTH_TOKEN_HEADER)?.let(sessionsByToken::remove)
                ?: return@route server.error(401, "Unknown auth session")
            FasterServerStandIn.Answer(200, AuthSignOutResponseBody(success = true))
        }
    }

    /** The Google account id a Google Games server auth code was issued for. */
    private fun redeem(provider: IdentityProvider, credentials: Map<String, Any>): String? {
        if (provider != IdentityProvider.GOOGLE_GAMES) return null
        val code = credentials[CredentialType.SERVER_AUTH_CODE.key] as? String ?: return null
        return ServerAuthCodes.redeem(code)
    }

    private fun open(userId: String, identity: String, deviceInfo: DeviceInfo?): AuthSession {
        val session = AuthSession(
            userId = userId,
            sessionId = UUID.randomUUID().toString(),
            identity = identity,
            type = IdentityType.GOOGLE_GAMES,
            authToken = UUID.randomUUID().toString(),
            deviceInfo = deviceInfo
        )
        sessionsByToken[session.authToken] = session
        return session
    }

    private fun AuthSession.toResponseBody() =
        CreateAuthSessionResponseBody(userId, sessionId, identity, type, authToken)

    private fun AuthSession.toConflictedUser() =
        LinkCredentialResponseBody.ConflictedUser(userId, sessionId, identity, type, authToken)
}
