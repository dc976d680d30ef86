/*
 * Holds Log's mutable minimum level; the default ALL lets every level through.
 */
package com.drabeza.faster.sdk.util

import java.util.logging.Level

internal data class LogConfiguration(
    var level: Level = Level.ALL
)
