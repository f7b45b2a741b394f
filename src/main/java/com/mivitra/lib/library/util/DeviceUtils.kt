/*
 * Static helpers over Android system services and java.util.Locale: they find a country and its
 * ISO code, read the secure device id, and check whether this app's process is in the foreground
 * or whether a service class is running. Each method takes a Context and keeps no state.
 */
package com.mivitra.lib.library.util

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.provider.Settings
import android.telephony.TelephonyManager
import java.util.Locale

object DeviceUtils {

    /** The device's ISO country in upper case: SIM, then network, then the locale. */
    @JvmStatic
    fun getCountry(context: Context): String? {
        // The cast is nullable, so a missing telephony service falls through to the locale.
        val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
        val country = listOf(tm?.simCountryIso, tm?.networkCountryIso, Locale.getDefault().country)
                .firstOrNull { !it.isNullOrEmpty() }
        // Empty values are skipped in order, so with no SIM or network country a locale of en_GB
        // gives "GB". The result is null only when all three are empty.
        return country?.uppercase(Locale.US)
    }

    /** ISO code of a country given by its code or by its English name. */
    @JvmStatic
    fun getCountryCode(country: String): String {
        // Compares the input, ignoring case, with the two-letter code, the three-letter code and
        // the US-English name. "Germany" gives "DE", while input that matches none, such as
        // "Narnia", comes back unchanged.
        for (iso in Locale.getISOCountries()) {
            val locale = Locale("", iso)
            if (iso.equals(country, true) || locale.getISO3Country().equals(country, true)
                    || locale.getDisplayCountry(Locale.US).equals(country, true)) return iso
        }
        return country
    }

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(context: Context): String =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""

    @JvmStatic
    fun isAppVisible(context: Context): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return am.runningAppProcesses?.any {
            it.processName == context.packageName
                    && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        } ?: false
    }

    @Suppress("DEPRECATION")
    @JvmStatic
    fun isMyServiceRunning(context: Context, serviceClass: Class<*>): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return am.getRunningServices(Int.MAX_VALUE).any { it.service.className == serviceClass.name }
    }
}
