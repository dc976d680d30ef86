/*
 * Fixed identifiers the SDK reports: OS, platform, package name and version.
 */
package com.drabeza.faster.sdk

internal object Faster {

    const val SYSTEM = "ANDROID_OS"
    const val PLATFORM = "ANDROID"
    const val APPLICATION_ID = "com.drabeza.faster.sdk"
    const val SDK_VERSION_NAME = "1.1.0-AFTERVERSE"
}
