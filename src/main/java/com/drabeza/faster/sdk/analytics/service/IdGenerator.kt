package com.drabeza.faster.sdk.analytics.service

import android.content.Context
import java.util.UUID

internal object IdGenerator {

    /**
     * A new random (version 4) id, for a device or a session. Nothing of the device goes into it,
     * so two installs never share an id unless one is restored from storage.
     */
    @Suppress("UNUSED_PARAMETER")
    fun generate(context: Context): UUID = UUID.randomUUID()
}
