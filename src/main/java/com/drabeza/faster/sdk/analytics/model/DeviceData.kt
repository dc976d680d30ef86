package com.drabeza.faster.sdk.analytics.model

import android.content.Context
import android.os.Build
import com.drabeza.faster.sdk.Faster
import com.drabeza.faster.sdk.extensions.packageInfo
import com.drabeza.faster.sdk.extensions.versionCode
import com.drabeza.faster.sdk.services.http.v2.RequestBody

/**
 * What the device and the app on it are: the SDK, the app's version and the system. Kept by
 * DeviceStore and reported to the Faster server whenever it changes.
 */
data class DeviceData(
    val system: String,
    val platform: String,
    val sdkVersion: String,
    val packageName: String,
    val appVersion: String?,
    val appVersionCode: String?,
    val osVersion: String,
    val apiLevel: Int,
    val manufacturer: String,
    val model: String
) : RequestBody {

    companion object {
        /** The data of this device and app as they are now. */
        fun from(context: Context): DeviceData {
            return DeviceData(
                system = Faster.SYSTEM,
                platform = Faster.PLATFORM,
                sdkVersion = Faster.SDK_VERSION_NAME,
                packageName = context.packageName,
                appVersion = context.packageInfo().versionName,
                appVersionCode = context.versionCode,
                osVersion = Build.VERSION.RELEASE,
                apiLevel = Build.VERSION.SDK_INT,
                manufacturer = Build.MANUFACTURER,
                model = Build.MODEL
            )
        }
    }
}
