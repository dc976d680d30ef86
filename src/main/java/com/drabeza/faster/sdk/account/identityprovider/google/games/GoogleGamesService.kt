/*
 * Signs a player in to Google Play Games, trades the account's server auth code for a Faster auth
 * session, and keeps that session's token in authSession for signOut and link. signIn starts
 * Google's sign-in activity and handleSignInResult finishes it from onActivityResult, while
 * silentSignIn skips the activity. Both paths end in createAuthSession, which stores the token
 * only when the server accepts the code. link and signOut send that token in the auth header, so
 * they need a session first, and setAuthSession can restore one.
 */
package com.drabeza.faster.sdk.account.identityprovider.google.games

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import com.drabeza.faster.sdk.account.identity.CredentialType
import com.drabeza.faster.sdk.account.identity.IdentityProvider
import com.drabeza.faster.sdk.account.identityprovider.google.games.exception.GoogleGamesIdentityProviderSDKException
import com.drabeza.faster.sdk.account.identityprovider.google.games.exception.GoogleGamesIdentityProviderSDKServerAuthCodeNotFoundException
import com.drabeza.faster.sdk.account.identityprovider.google.games.exception.GoogleGamesIdentityProviderSDKSignInResultException
import com.drabeza.faster.sdk.account.identityprovider.google.games.exception.GoogleGamesIdentityProviderSDKSignOutException
import com.drabeza.faster.sdk.account.identityprovider.google.games.exception.GoogleGamesIdentityProviderSDKSilentSignInException
import com.drabeza.faster.sdk.account.logger.FasterAccountLogger
import com.drabeza.faster.sdk.account.model.DeviceInfo
import com.drabeza.faster.sdk.account.request.FasterAccountServerAPI
import com.drabeza.faster.sdk.account.request.model.request.CreateAuthSessionWithTokenRequest
import com.drabeza.faster.sdk.account.request.model.request.LinkCredentialTokenRequestBody
import com.drabeza.faster.sdk.account.request.model.response.AuthSignOutResponseBody
import com.drabeza.faster.sdk.account.request.model.response.CreateAuthSessionResponseBody
import com.drabeza.faster.sdk.account.request.model.response.LinkCredentialResponseBody
import com.drabeza.faster.sdk.analytics.service.AnalyticsService
import com.drabeza.faster.sdk.extensions.androidId
import com.drabeza.faster.sdk.extensions.metadata
import com.drabeza.faster.sdk.services.http.FasterHttpClient
import com.drabeza.faster.sdk.services.http.HttpResponse
import com.drabeza.faster.sdk.services.http.v2.HttpMethod
import com.drabeza.faster.sdk.services.http.v2.Request
import com.drabeza.faster.sdk.services.http.v2.RequestPriority
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.squareup.moshi.Moshi
import java.util.concurrent.ExecutionException

/**
 * Signs in with Google Play Games and keeps the Faster auth session the account's server auth code
 * is exchanged for. Every call but signIn and hasGooglePlayGames blocks, so it runs off the main
 * thread.
 */
internal class GoogleGamesService(
    private val context: Context,
    private val httpClient: FasterHttpClient,
    private val moshi: Moshi = AnalyticsService.moshi
) {

    /**
     * Built on first use, so the server client id metadata is read once per instance and later
     * changes to it are not seen.
     */
    private val signInClient by lazy {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
        // Without the game server's client id Google gives no server auth code, and signing in
        // fails with GoogleGamesIdentityProviderSDKServerAuthCodeNotFoundException.
        val serverClientId = context.metadata(SERVER_CLIENT_ID_KEY)
        if (serverClientId != null) {
            options.requestServerAuthCode(serverClientId)
        } else {
            FasterAccountLogger.warn("$SERVER_CLIENT_ID_KEY is not set: no server auth code will be requested")
        }
        GoogleSignIn.getClient(context, options.build())
    }

    @Volatile
    private var authSession: String? = null

    /**
     * The result reaches handleSignInResult through the activity's onActivityResult.
     */
    fun signIn(activity: Activity) {
        activity.startActivityForResult(signInClient.signInIntent, SIGN_IN_REQUEST_CODE)
    }

    fun handleSignInResult(requestCode: Int, data: Intent?) {
        // Any other request code is refused before Google is asked, so callers forward only the
        // result of the activity signIn started.
        if (requestCode != SIGN_IN_REQUEST_CODE) {
            throw GoogleGamesIdentityProviderSDKSignInResultException("Request code $requestCode is not a sign in result")
        }
        // Blocks until Google reads the intent; a failed task becomes a sign-in result exception
        // wrapping its cause.
        val account = await(GoogleSignIn.getSignedInAccountFromIntent(data)) { cause ->
            GoogleGamesIdentityProviderSDKSignInResultException("Google Games sign in failed", cause)
        }
        // Reached only once Google returned an account, so a failure above leaves authSession as
        // it was.
        createAuthSession(account)
    }

    fun silentSignIn() {
        createAuthSession(silentGoogleSignIn())
    }

    /**
     * Signs out of Google, then ends the server session; the session is forgotten once it ended.
     */
    fun signOut() {
        // Google is signed out first, even when no server session exists; a Google failure throws
        // before the server is called, so the token is kept.
        await(signInClient.signOut()) { cause ->
            GoogleGamesIdentityProviderSDKSignOutException("Google Games sign out failed", cause)
        }
        val token = authSession ?: return
        val response = httpClient.send(
            Request(HttpMethod.DELETE, FasterAccountServerAPI.AUTH_SESSION_PATH, priority = RequestPriority.HIGH),
            mapOf(FasterAccountServerAPI.AUTH_TOKEN_HEADER to token)
        )
        // Both a 2xx code and success=true are needed: a 200 with success false still throws. The
        // body is parsed only on a 2xx code.
        val ended = response.isSuccessful() &&
            response.toResponseBody(moshi.adapter(AuthSignOutResponseBody::class.java)).success
        if (!ended) {
            throw GoogleGamesIdentityProviderSDKSignOutException("Auth session was not ended: ${response.describe()}")
        }
        // Cleared only after the server confirmed; after any throw above the token stays, so
        // signOut can be called again.
        authSession = null
    }

    /**
     * Links the signed-in Google Games account to the current auth session. A fresh server auth
     * code is taken through a silent sign-in, as each code is redeemed once.
     */
    fun link() {
        // Checked before the silent sign-in, so no fresh code is used up when there is no session
        // to link to.
        val token = authSession
            ?: throw GoogleGamesIdentityProviderSDKException("There is no auth session to link the credential to")
        val account = silentGoogleSignIn()
        val body = LinkCredentialTokenRequestBody(
            identityProvider = IdentityProvider.GOOGLE_GAMES,
            credentials = IdentityProvider.GOOGLE_GAMES.toIdentityProviderCredentials(
                CredentialType.SERVER_AUTH_CODE,
                serverAuthCode(account)
            )
        )
        val response = httpClient.send(
            Request(HttpMethod.POST, FasterAccountServerAPI.LINK_CREDENTIAL_PATH, body, RequestPriority.HIGH),
            mapOf(FasterAccountServerAPI.AUTH_TOKEN_HEADER to token)
        )
        if (!response.isSuccessful()) {
            throw GoogleGamesIdentityProviderSDKException("Credential was not linked: ${response.describe()}")
        }
        // A 2xx answer can still report that the credential belongs to another user; the
        // conflicted user ids and merge token reach the caller only in the exception message.
        val conflict = response.toResponseBody(moshi.adapter(LinkCredentialResponseBody::class.java)).conflict
        if (conflict != null) {
            throw GoogleGamesIdentityProviderSDKException(
                "The Google Games credential belongs to another user: " +
                    "${conflict.conflictedUsers.map { it.userId }}, merge token ${conflict.mergeToken}"
            )
        }
    }

    /**
     * Replaces the stored token, null included, without calling the server; restoring a saved
     * token lets link and signOut work without signing in again.
     */
    fun setAuthSession(token: String?) {
        authSession = token
    }

    fun getAuthSession(): String? = authSession

    /**
     * Only checks whether the Play Games package is installed; getPackageInfo throws
     * NameNotFoundException for an unknown package, which maps to false.
     */
    fun hasGooglePlayGames(): Boolean =
        try {
            context.packageManager.getPackageInfo(PLAY_GAMES_PACKAGE, 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }

    private fun silentGoogleSignIn(): GoogleSignInAccount =
        await(signInClient.silentSignIn()) { cause ->
            GoogleGamesIdentityProviderSDKSilentSignInException("Google Games silent sign in failed", cause)
        }

    /**
     * Posted without the auth header, as no session exists yet; a 2xx answer replaces any stored
     * token, so signing in again switches sessions.
     */
    private fun createAuthSession(account: GoogleSignInAccount) {
        FasterAccountLogger.debug("Signed in to Google Games as ${account.email}")
        val body = CreateAuthSessionWithTokenRequest(
            identityProvider = IdentityProvider.GOOGLE_GAMES,
            type = CredentialType.SERVER_AUTH_CODE,
            token = serverAuthCode(account)
        ).buildRequest(DeviceInfo(androidId(context), Build.MODEL, Build.VERSION.RELEASE))
        val response = httpClient.send(
            Request(HttpMethod.POST, FasterAccountServerAPI.AUTH_SESSION_PATH, body, RequestPriority.HIGH)
        )
        if (!response.isSuccessful()) {
            throw GoogleGamesIdentityProviderSDKException("Auth session was not created: ${response.describe()}")
        }
        // A parse failure throws before the next lines, so authSession keeps its old value.
        val session = response.toResponseBody(moshi.adapter(CreateAuthSessionResponseBody::class.java))
        FasterAccountLogger.debug("Auth session ${session.sessionId} created for user ${session.userId}")
        authSession = session.authToken
    }

    /**
     * Null when signInClient asked for no server auth code because the client id metadata was
     * missing, or when Google gave none.
     */
    private fun serverAuthCode(account: GoogleSignInAccount): String =
        account.serverAuthCode
            ?: throw GoogleGamesIdentityProviderSDKServerAuthCodeNotFoundException(
                "Google Games account ${account.id} has no server auth code"
            )

    /**
     * Tasks.await blocks until the task ends and wraps its failure in ExecutionException, whose
     * cause failure turns into the SDK's exception. Tasks.await refuses to run on the main thread,
     * and other exceptions pass through unwrapped.
     */
    private fun <T> await(task: Task<T>, failure: (Throwable?) -> Throwable): T =
        try {
            Tasks.await(task)
        } catch (e: ExecutionException) {
            throw failure(e.cause)
        }

    /**
     * Any 2xx code counts: 200 and 204 pass, 304 and 401 do not.
     */
    private fun HttpResponse.isSuccessful() = code in 200..299

    private fun HttpResponse.describe() = "$code $body"

    companion object {
        /**
         * handleSignInResult matches the result's request code against this value, so it must
         * differ from other request codes the host activity uses.
         */
        const val SIGN_IN_REQUEST_CODE = 9001
        const val SERVER_CLIENT_ID_KEY = "com.drabeza.faster.sdk.google_games_server_client_id"
        const val PLAY_GAMES_PACKAGE = "com.google.android.play.games"
    }
}
