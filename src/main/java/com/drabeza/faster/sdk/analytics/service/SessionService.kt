package com.drabeza.faster.sdk.analytics.service

import android.content.Context
import com.drabeza.faster.sdk.analytics.logger.FasterAnalyticsLogger
import com.drabeza.faster.sdk.analytics.model.Session
import com.drabeza.faster.sdk.analytics.persistence.SessionStore
import java.util.Date

/**
 * Keeps the current session in [SessionStore]: a session lasts while the game is used and is
 * replaced once it has been inactive for longer than [inactivityTimeout] ms.
 */
class SessionService internal constructor(
    private val context: Context,
    private val sessionStore: SessionStore,
    private val inactivityTimeout: Long = DEFAULT_INACTIVITY_TIMEOUT
) {
    /**
     * Marks the stored session as active now, or starts a new one when there is none or it has
     * expired.
     */
    @Synchronized
    fun refresh(): Session {
        val now = Date()
        val current = sessionStore.session
        val session = if (current == null || current.isExpired(now, inactivityTimeout)) {
            newSession(now)
        } else {
            current.copy(lastActivityAt = now)
        }
        sessionStore.session = session
        return session
    }

    /** Ends the current session and starts a new one. */
    @Synchronized
    fun reset(): Session {
        val session = newSession(Date())
        sessionStore.session = session
        return session
    }

    private fun newSession(now: Date): Session {
        val session = Session(IdGenerator.generate(context), now, now)
        FasterAnalyticsLogger.debug("New session: ${session.id}")
        return session
    }

    companion object {
        const val DEFAULT_INACTIVITY_TIMEOUT = 30 * 60 * 1000L
    }
}
