/*
 * Holds app-wide constants: a table of server base addresses per environment key, the supported
 * locale list with helpers that pick a display locale from it, and a sorted list of country names.
 * Locale selection compares only the language of the device default against the supported entries,
 * and falls back to US English when none match. The getters rebuild their results on each access.
 */
package com.mivitra.lib.library

import android.content.Context
import com.mivitra.lib.library.util.DeviceUtils
import java.util.Collections
import java.util.Locale

object Constants {

    const val DATABASE_VERSION = 463100
    /** Vehicle choice as a seek bar of groups (true) or as rows of radios (false). */
    const val TAXI_GROUP = false
    val countryCodes =
            arrayOf("FR", "CH", "DE", "SE", "AT", "LU", "GR", "ES", "IT", "BE")
    private val supportedLocales = arrayOf(
            Locale.US,
            Locale("es", "ES"),
            Locale("en", "GR"),
            Locale("pt", "BR"),
            Locale.FRANCE,
            Locale("in", "ID"),
            Locale.GERMANY,
            Locale("vi", "VN"),
            Locale("el", "GR"),
            Locale("ar", ""),
            Locale("ru", ""),
            Locale("zh", "CN"),
            Locale("zh", "TW")
    )

    /**
     * Pairs a country's three-letter and two-letter ISO codes with its English name; only
     * displayName is read outside the class, for sorting and output.
     */
    private class Country internal constructor(private val isoCode: String, private val countryCode: String, internal val displayName: String) {

        override fun toString(): String {
            return "$isoCode - $countryCode - $displayName"
        }
    }

    private val localUrls = arrayOf(
            "http://192.168.2.85:1337",
            "http://192.168.2.85:1333",
            "http://192.168.2.85:9090/datasilo-test",
            "http://192.168.2.82:7395"
    )

    private val labUrls = arrayOf(
            "https://dispatcher.lab.staging.example:443",
            "https://maps.lab.staging.example:443",
            "http://report.lab.staging.example/datasilo",
            "https://driversignup.lab.staging.example"
    )

    private val betaUrls = arrayOf(
            "https://dispatch.beta.staging.example:443",
            "https://maps.beta.staging.example:443",
            "https://report.service.example/rs",
            "https://driversignup.beta.staging.example"
    )

    private val productionUrls = arrayOf(
            "https://dispatch.service.example:443",
            "https://maps.service.example:443",
            "https://reportapis.service.example/rs",
            "https://driversignup.service.example"
    )

    private val vietnamUrls = arrayOf(
            "https://dispatch-vn.service.example:443",
            "https://maps-vn.service.example:443",
            "https://report-partner.service.example/rs",
            ""
    )

    private val partnerUrls = arrayOf(
            "https://dispatch-fleet.service.example:443",
            "https://maps-fleet.service.example:443",
            "https://report-fleet.service.example/rs",
            "https://driversignup-fleet.service.example"
    )

    private val singUrls = arrayOf(
            "https://dispatch-sea.service.example:443",
            "https://maps-sea.service.example:443",
            "https://report-sea.service.example/rs",
            "https://driversignup-sea.service.example"
    )

    /**
     * Builds a fresh map on every call, but the values are the same array instances held above, so
     * changing an element of a returned array changes it for later callers too. Each array lists
     * its four addresses in the same order: dispatch, maps, report, driver signup.
     */
    @JvmStatic
    fun getServices(): HashMap<String, Array<String>> {
        val services = HashMap<String, Array<String>>()
        services["local"] = localUrls
        services["lab"] = labUrls
        services["beta"] = betaUrls
        services["qup"] = productionUrls
        services["asap"] = vietnamUrls
        services["avis"] = partnerUrls
        services["sing"] = singUrls
        return services
    }

    @JvmStatic
    val supportLocale: Locale
        get() {
            // Returns the device default itself rather than the matching entry, so a default of
            // es_MX yields es_MX, while ja_JP falls through to Locale.US.
            for (locale in supportedLocales) {
                if (locale.language == Locale.getDefault().language) {
                    return Locale.getDefault()
                }
            }
            return Locale.US
        }

    val countries: List<String>
        get() {
            val localeList = ArrayList<String>()
            val countries = ArrayList<Country>()
            for (iso in Locale.getISOCountries()) {
                val locale = Locale("en", iso)
                val isoCode = locale.getISO3Country()
                val countryCode = locale.country
                val displayName = locale.displayCountry
                // Drops any region for which Java has no three-letter code, no two-letter code or
                // no English name.
                if ("" != isoCode && "" != countryCode && "" != displayName) {
                    countries.add(Country(isoCode, countryCode, displayName))
                }
            }
            // String.compareTo orders by character code, so the sort is case-sensitive and not
            // locale-aware.
            Collections.sort(countries, CountryComparator())
            for (country in countries) {
                localeList.add(country.displayName)
            }
            return localeList
        }

    @JvmStatic
    fun getSupportLocale(context: Context): Locale {
        for (locale in supportedLocales) {
            // This test does not depend on the loop variable, so it decides on the first pass. An
            // English default on a device reporting country GR returns en_GR, so en_US there
            // yields en_GR. Otherwise the method behaves like supportLocale.
            if (Locale.getDefault().language == "en" && "GR" == DeviceUtils.getCountry(context)){
                return Locale("en", "GR")
            }
            if (locale.language == Locale.getDefault().language) {
                return Locale.getDefault()
            }
        }
        return Locale.US
    }

    private class CountryComparator : Comparator<Country> {
        override fun compare(country1: Country, country2: Country): Int {
            return country1.displayName.compareTo(country2.displayName)
        }
    }
}
