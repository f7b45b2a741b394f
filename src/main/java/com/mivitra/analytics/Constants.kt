/*
 * Holds app and device facts in mutable global fields. Each field is null until loadFromContext
 * fills it from the package manager, the Build constants and DeviceUtils.getDeviceId, so readers
 * must run after that call.
 */
package com.mivitra.analytics

import android.content.Context
import android.os.Build
import com.mivitra.lib.library.util.DeviceUtils

/** What the reports say of the app and the device, read once by [ReportManager.register]. */
object Constants {
    var APP_VERSION: String? = null
    var APP_VERSION_NAME: String? = null
    var APP_PACKAGE: String? = null
    var ANDROID_BUILD: String? = null
    var ANDROID_VERSION: String? = null
    var IME: String? = null

    @Suppress("DEPRECATION")
    fun loadFromContext(context: Context) {
        val info = context.packageManager.getPackageInfo(context.packageName, 0)
        // The int version code is kept as decimal text, e.g. 42 becomes "42".
        APP_VERSION = info.versionCode.toString()
        APP_VERSION_NAME = info.versionName
        APP_PACKAGE = info.packageName
        ANDROID_BUILD = Build.DISPLAY
        ANDROID_VERSION = Build.VERSION.RELEASE
        IME = DeviceUtils.getDeviceId(context)
    }
}
