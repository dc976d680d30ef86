package com.drabeza.faster.sdk.analytics.model

import java.util.Date
import java.util.UUID

/**
 * A play session. It lasts while the game is used and expires once [lastActivityAt] is more
 * than the inactivity timeout in the past.
 */
data class Session(
    val id: UUID,
    val startedAt: Date,
    val lastActivityAt: Date
) {
    fun isExpired(now: Date, inactivityTimeout: Long): Boolean =
        now.time - lastActivityAt.time > inactivityTimeout
}
