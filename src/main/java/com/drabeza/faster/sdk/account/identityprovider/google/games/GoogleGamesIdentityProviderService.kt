package com.drabeza.faster.sdk.account.identityprovider.google.games

import android.content.Context
import com.drabeza.faster.sdk.FasterCoroutines
import com.drabeza.faster.sdk.services.http.FasterHttpClient
import kotlin.coroutines.CoroutineContext

/**
 * Builds the Google Games service that GoogleGamesIdentityProvider keeps.
 */
internal class GoogleGamesIdentityProviderService(context: Context) {

    val googleGamesService = GoogleGamesService(
        context = context.applicationContext,
        httpClient = FasterHttpClient(context.applicationContext)
    )

    companion object {
        /**
         * The provider's calls block on Google and the Faster server, so they run on the SDK's
         * io dispatcher.
         */
        val fasterCoroutineContext: CoroutineContext = FasterCoroutines().dispatcherProvider.io()
    }
}
