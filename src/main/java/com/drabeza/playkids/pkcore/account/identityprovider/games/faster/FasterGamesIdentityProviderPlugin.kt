/*
 * Bridges Unity to a GoogleGamesIdentityProvider and reports each outcome back with
 * UnityPlayer.UnitySendMessage. Call start first to store the context, then
 * startGamesIdentityProviderSdk to create the provider, and only after that any other call,
 * because both properties are lateinit and throw if read before they are set. Most calls launch a
 * GlobalScope coroutine and reply to the object and method names passed in with that call. signIn
 * is different: it saves its target in the shared UnityCallbackValues slot, and the reply comes
 * later from handleSignInResult, which sends to that slot and then clears it.
 */
package com.drabeza.playkids.pkcore.account.identityprovider.games.faster

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.Log
import com.drabeza.faster.sdk.account.identityprovider.google.games.GoogleGamesIdentityProvider
import com.drabeza.faster.sdk.util.getOrElse
import com.drabeza.faster.sdk.util.getOrHandle
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object FasterGamesIdentityProviderPlugin {
    private const val TAG = "FasterGamesPlugin"

    /**
     * Read by startGamesIdentityProviderSdk and signIn. signIn casts it to Activity, so it throws
     * ClassCastException if start was given any other kind of Context.
     */
    private lateinit var context: Context

    /**
     * The target of signIn, whose outcome handleSignInResult sends. Every other call but start
     * answers the target it was given, so calls running at once don't take each other's replies.
     */
    object UnityCallbackValues {
        var objectName: String? = null
        var successMethodName: String = ""
        var errorMethodName: String = ""
    }

    /**
     * Assigned once. Every call except start reads it, and a read before assignment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var gamesIdentityProvider: GoogleGamesIdentityProvider

    fun start(context: Context) {
        this.context = context
    }

    /**
     * An exception result and a thrown exception both send "ErrorToSignIn". On every path the
     * reply goes through the two-argument send, which clears the slot afterwards.
     */
    fun handleSignInResult(requestCode: Int, data: Intent?) {
        GlobalScope.launch {
            try {
                val result = gamesIdentityProvider.handleSignInResult(requestCode, data)
                Log.d(TAG, "Handling Signing result")
                if (result.isException()) {
                    Log.e(TAG, "Error on handling Signing result")
                    sendMessageToUnity("ErrorToSignIn", false)
                    return@launch
                }
                sendMessageToUnity("SuccessSignIn", true)
            } catch(e: Exception) {
                Log.e(TAG, "Error on handling Signing result")
                sendMessageToUnity("ErrorToSignIn", false)
            }
        }
    }

    fun startGamesIdentityProviderSdk(callbackObjectName: String, callbackSuccessMethodName: String, callbackErrorMethodName: String) {
        // A repeat call returns before it updates the slot, so nothing is sent to the repeat
        // caller's target.
        if (this::gamesIdentityProvider.isInitialized) {
            return
        }
        Log.i(TAG, "Starting games sdk")
        // The target must be in the slot before the two-argument send below, because that send
        // reads the slot and then clears it.
        updateUnityCallbackValues(callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName)
        gamesIdentityProvider = GoogleGamesIdentityProvider.getInstance(context)
        sendMessageToUnity("SuccessInitialize", true)
    }

    fun signIn(callbackObjectName: String, callbackSuccessMethodName: String, callbackErrorMethodName: String) {
        updateUnityCallbackValues(callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName)
        Log.d(TAG, "Signing in with an activity")
        // No reply is sent here. If signIn is called again before the result is handled, the slot
        // is overwritten and the reply goes only to the newer target.
        gamesIdentityProvider.signIn(context as Activity)
    }

    fun silentSignIn(callbackObjectName: String, callbackSuccessMethodName: String, callbackErrorMethodName: String) {
        GlobalScope.launch {
            Log.d(TAG, "Signing in silently")
            val result = gamesIdentityProvider.silentSignIn()
            // The lambda runs only on failure, and return@launch ends the coroutine so the success
            // message is not sent as well.
            result.getOrHandle { cause ->
                Log.e(TAG, "Error signing in silently: ${cause.localizedMessage}")
                sendMessageToUnity("ErrorToSilentSignIn", false, callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName)
                return@launch
            }

            Log.d(TAG, "Success signing in silently")
            sendMessageToUnity("SuccessSilentSignIn", true, callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName)
        }
    }

    fun signOut(callbackObjectName: String, callbackSuccessMethodName: String, callbackErrorMethodName: String) {
        GlobalScope.launch {
            Log.d(TAG, "Signing out")
            if (gamesIdentityProvider.signOut().isException()) {
                sendMessageToUnity("ErrorToSignOut", false, callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName)
                return@launch
            }
            sendMessageToUnity("SuccessSignOut", true, callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName)
        }
    }

    fun setAuthSession(authToken: String) {
        // The outcome is neither checked nor sent to Unity.
        GlobalScope.launch {
            gamesIdentityProvider.setAuthSession(authToken)
        }
    }

    fun getAuthSession(callbackObjectName: String, callbackSuccessMethodName: String, callbackErrorMethodName: String) {
        GlobalScope.launch {
            // A failed result becomes null and is reported as "ErrorToGetAuthSession". On success
            // the token itself is the message sent to the success method.
            val token = gamesIdentityProvider.getAuthSession().getOrElse {
                null
            }
            if (token == null) {
                sendMessageToUnity("ErrorToGetAuthSession", false, callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName)
                return@launch
            }
            sendMessageToUnity(token, true, callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName)
        }
    }

    fun linkCredentials(callbackObjectName: String, callbackSuccessMethodName: String, callbackErrorMethodName: String) {
        GlobalScope.launch {
            Log.d(TAG, "Link credentials")
            if (gamesIdentityProvider.link().isException()) {
                sendMessageToUnity("ErrorToLinkCredentials", false, callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName)
                return@launch
            }
            sendMessageToUnity("SuccessLinkCredentials", true, callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName)
        }
    }

    fun hasGooglePlayGames(callbackObjectName: String, callbackSuccessMethodName: String, callbackErrorMethodName: String) {
        // Runs on the caller's thread with no coroutine. The Boolean chooses the method and its
        // text is the payload, so false sends "false" to callbackErrorMethodName.
        val hasGooglePlayGames = gamesIdentityProvider.hasGooglePlayGames()
        sendMessageToUnity(hasGooglePlayGames.toString(), hasGooglePlayGames, callbackObjectName, callbackSuccessMethodName, callbackErrorMethodName)
    }

    /**
     * Sends nothing when the slot is empty, but always clears it. So after signIn a first
     * handleSignInResult replies, and a second one before the next signIn is dropped.
     */
    internal fun sendMessageToUnity(message: String, success: Boolean) {
        val objectName = UnityCallbackValues.objectName
        if (objectName != null) {
            sendMessageToUnity(message, success, objectName, UnityCallbackValues.successMethodName, UnityCallbackValues.errorMethodName)
        }
        updateUnityCallbackValues(null, "", "")
    }

    /** Sends to the target its own call was given, leaving the slot as it is. */
    private fun sendMessageToUnity(
        message: String,
        success: Boolean,
        objectName: String,
        successMethodName: String,
        errorMethodName: String
    ) {
        // success chooses which of the two method names receives the message.
        UnityPlayer.UnitySendMessage(objectName, if (success) successMethodName else errorMethodName, message)
    }

    /**
     * Passing a null object name empties the slot, which makes the two-argument send skip delivery
     * until the slot is set again.
     */
    internal fun updateUnityCallbackValues(
        callbackObjectName: String?,
        callbackSuccessMethodName: String,
        callbackErrorMethodName: String
    ) {
        UnityCallbackValues.objectName = callbackObjectName
        UnityCallbackValues.successMethodName = callbackSuccessMethodName
        UnityCallbackValues.errorMethodName = callbackErrorMethodName
    }
}
