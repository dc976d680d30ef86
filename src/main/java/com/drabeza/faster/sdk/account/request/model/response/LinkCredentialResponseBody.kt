package com.drabeza.faster.sdk.account.request.model.response

import com.drabeza.faster.sdk.account.identity.IdentityType
import com.squareup.moshi.JsonClass

/**
 * Response body for credential linking operations.
 *
 * @property conflict Conflict information, if any
 */
@JsonClass(generateAdapter = true)
data class LinkCredentialResponseBody(
    val conflict: Conflict? = null
) {
    /**
     * Checks if the linking operation resulted in a conflict.
     *
     * @return True if there is a conflict, false otherwise
     */
    val hasConflict: Boolean
        get() = conflict != null

    /**
     * Conflict information returned by a credential linking operation.
     *
     * @property conflictedUsers List of users that have conflicting credentials
     * @property mergeToken Token to use for merge operation
     */
    @JsonClass(generateAdapter = true)
    data class Conflict(
        val conflictedUsers: List<ConflictedUser>,
        val mergeToken: String
    )

    /**
     * Information about a user involved in a conflict.
     *
     * @property userId The user ID of the conflicting user
     * @property sessionId The session ID of the conflicting user
     * @property identity The identity of the conflicting account
     * @property type The type of identity
     * @property authToken The authentication token for the conflicting user
     */
    @JsonClass(generateAdapter = true)
    data class ConflictedUser(
        /** The user ID of the conflicting user */
        val userId: String,

        /** The session ID of the conflicting user */
        val sessionId: String,

        /** The identity of the conflicting account */
        val identity: String,

        /** The type of identity */
        val type: IdentityType,

        /** The authentication token for the conflicting user */
        val authToken: String
    )
}
