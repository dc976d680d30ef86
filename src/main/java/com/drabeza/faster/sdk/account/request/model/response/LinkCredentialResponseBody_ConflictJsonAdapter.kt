/*
 * Reads and writes LinkCredentialResponseBody.Conflict, a JSON object with a list of conflicted
 * users and a merge token. Both fields are required. fromJson collects them key by key, passing
 * the list to an adapter for List of ConflictedUser and the token to a string adapter. It builds
 * the Conflict only after the object closes. toJson writes both keys in a fixed order through the
 * same two adapters.
 */
package com.drabeza.faster.sdk.account.request.model.response

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class LinkCredentialResponseBody_ConflictJsonAdapter(
    moshi: Moshi
) : JsonAdapter<LinkCredentialResponseBody.Conflict>() {
    /**
     * Index 0 is "conflictedUsers" and index 1 is "mergeToken", matching the when branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("conflictedUsers",
            "mergeToken")

    /**
     * Decoding of each element, including its IdentityType, is left to whatever adapter moshi
     * resolves for ConflictedUser.
     */
    private val listOfConflictedUserAdapter: JsonAdapter<List<LinkCredentialResponseBody.ConflictedUser>> =
            moshi.adapter(Types.newParameterizedType(List::class.java,
            LinkCredentialResponseBody.ConflictedUser::class.java), emptySet(),
            "conflictedUsers")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "mergeToken")

    override fun toString(): String = buildString(57) {
            append("GeneratedJsonAdapter(").append("LinkCredentialResponseBody.Conflict").append(')')
            }

    override fun fromJson(reader: JsonReader): LinkCredentialResponseBody.Conflict {
        var conflictedUsers: List<LinkCredentialResponseBody.ConflictedUser>? = null
        var mergeToken: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null list fails at once, while an empty array is accepted and gives
                // an empty list.
                0 -> conflictedUsers = listOfConflictedUserAdapter.fromJson(reader) ?: throw Util.unexpectedNull("conflictedUsers",
                        "conflictedUsers", reader)

                1 -> mergeToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("mergeToken",
                        "mergeToken", reader)

                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared is reported here by name, after the whole object has been
        // read.
        return LinkCredentialResponseBody.Conflict(
            conflictedUsers = conflictedUsers ?: throw Util.missingProperty("conflictedUsers",
                    "conflictedUsers", reader),
            mergeToken = mergeToken ?: throw Util.missingProperty("mergeToken", "mergeToken", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: LinkCredentialResponseBody.Conflict?) {
        // A null Conflict is refused here rather than written as JSON null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("conflictedUsers")
        listOfConflictedUserAdapter.toJson(writer, value.conflictedUsers)
        writer.name("mergeToken")
        stringAdapter.toJson(writer, value.mergeToken)
        writer.endObject()
    }
}
