package com.drabeza.faster.sdk.analytics.model

/** How the game started: a first install, a reinstall over a surviving device id, or an open. */
enum class StartMode {
    INSTALL, REINSTALL, OPEN
}
