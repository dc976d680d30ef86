/*
 * Wraps a single lazily created Google Games sign-in service behind one app-wide instance, passing
 * each call straight through to its googleGamesService. The suspend operations switch to
 * GoogleGamesIdentityProviderService.fasterCoroutineContext and turn any Throwable into
 * FasterResult.exception, so callers see failures as results rather than thrown errors. signIn and
 * hasGooglePlayGames run on the caller's thread and let exceptions escape unchanged.
 */
package com.drabeza.faster.sdk.account.identityprovider.google.games

import android.app.Activity
import android.content.Context
import android.content.Intent

import com.drabeza.faster.sdk.util.FasterResult

import kotlinx.coroutines.withContext

/**
 * The constructor is private, so getInstance is the only way to get an instance.
 */
class GoogleGamesIdentityProvider private constructor(
    service: GoogleGamesIdentityProviderService
) {

    companion object {

        /**
         * Stays null until the first getInstance call, then holds that one instance for the life
         * of the class.
         */
        private var instance: GoogleGamesIdentityProvider? = null

        /**
         * Synchronized so that two first calls racing each other build only one service; the
         * context given on any later call is ignored.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(
            context: Context
        ): GoogleGamesIdentityProvider {
            if (instance == null) {
                instance = GoogleGamesIdentityProviderService(context = context).let(::GoogleGamesIdentityProvider)
            }
            return instance!!
        }
    }



    /**
     * Only the inner googleGamesService is kept, not the service wrapper itself.
     */
    private val googleGamesService = service.googleGamesService

    fun signIn(activity: Activity) {
        googleGamesService.signIn(activity)
    }

    suspend fun silentSignIn(
    ): FasterResult<Throwable, Unit> {
        // Success carries Unit, so a caller only learns whether the call threw.
        return withContext(GoogleGamesIdentityProviderService.fasterCoroutineContext) {
            try {
                googleGamesService.silentSignIn()
                FasterResult.value(Unit)
            } catch (throwable: Throwable) {
                FasterResult.exception(throwable)
            }
        }
    }

    suspend fun handleSignInResult(
        requestCode: Int,
        data: Intent?
    ): FasterResult<Throwable, Unit> {
        return withContext(GoogleGamesIdentityProviderService.fasterCoroutineContext) {
            try {
                googleGamesService.handleSignInResult(requestCode, data)
                FasterResult.value(Unit)
            } catch (throwable: Throwable) {
                FasterResult.exception(throwable)
            }
        }
    }

    suspend fun signOut(
    ): FasterResult<Throwable, Unit> {
        return withContext(GoogleGamesIdentityProviderService.fasterCoroutineContext) {
            try {
                googleGamesService.signOut()
                FasterResult.value(Unit)
            } catch (throwable: Throwable) {
                FasterResult.exception(throwable)
            }
        }
    }

    suspend fun link(
    ): FasterResult<Throwable, Unit> {
        return withContext(GoogleGamesIdentityProviderService.fasterCoroutineContext) {
            try {
                 googleGamesService.link()
                FasterResult.value(Unit)
            } catch (throwable: Throwable) {
                FasterResult.exception(throwable)
            }
        }
    }

    suspend fun setAuthSession(
        authSessionToken: String?
    ): FasterResult<Throwable, Unit> {
        return withContext(GoogleGamesIdentityProviderService.fasterCoroutineContext) {
            try {
                googleGamesService.setAuthSession(authSessionToken)
                FasterResult.value(Unit)
            } catch (throwable: Throwable) {
                FasterResult.exception(throwable)
            }
        }
    }

    suspend fun getAuthSession(
    ): FasterResult<Throwable, String?> {
        return withContext(GoogleGamesIdentityProviderService.fasterCoroutineContext) {
            try {
                // A null token from the service comes back as a successful value, so null and a
                // failure are told apart only by value versus exception.
                googleGamesService.getAuthSession().let(FasterResult.Companion::value)
            } catch (throwable: Throwable) {
                FasterResult.exception(throwable)
            }
        }
    }

    /**
     * Not wrapped in FasterResult, so any exception reaches the caller.
     */
    fun hasGooglePlayGames() : Boolean {
        return googleGamesService.hasGooglePlayGames()
    }

}
