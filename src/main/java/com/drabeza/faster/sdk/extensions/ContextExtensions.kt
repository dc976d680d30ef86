package com.drabeza.faster.sdk.extensions

import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

/** A string meta-data value of the app's manifest, or null. */
fun Context.metadata(key: String): String? =
    packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA).metaData?.get(key)?.toString()

fun androidId(context: Context): String =
    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

/** True when the system restricts this app's background work, which also keeps backups from running. */
fun Context.isOnRestrictedMode(): Boolean =
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.P &&
        (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isBackgroundRestricted

/** Below API 23 a permission the manifest asks for is granted at install. */
fun Context.checkPermission(permission: String): Boolean =
    Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
        checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

fun Context.packageInfo(): PackageInfo = packageManager.getPackageInfo(packageName, 0)

val Context.versionCode: String?
    get() = packageInfo().let {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) it.longVersionCode else @Suppress("DEPRECATION") it.versionCode.toLong()
    }.toString()
