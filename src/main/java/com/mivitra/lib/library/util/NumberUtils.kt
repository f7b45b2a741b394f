/*
 * Helpers that format amounts as currency text, normalise digit characters, compare dotted version
 * strings and format phone numbers. The currency formatters start from
 * NumberFormat.getCurrencyInstance for Constants.supportLocale and swap in the Currency from
 * getCurrency. Each call builds its own formatter, so no state is shared between calls.
 */
package com.mivitra.lib.library.util

import android.os.Build
import android.telephony.PhoneNumberUtils
import android.text.TextUtils
import com.mivitra.lib.library.Constants
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.MessageFormat
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale
import kotlin.math.pow

object NumberUtils {
    private const val MAX_AMOUNT_DIGITS = 15

    /**
     * Keeps at most two fraction digits and drops trailing zeros: 2.5 gives "2.5", 3.0 gives "3".
     */
    fun roundNumber(num: Double): String {
        val df = DecimalFormat("#.##")
        return df.format(num)
    }

    fun roundNumber(iso: String?, num: Double): String {
        val currency = getCurrency(iso)
        val numberFormat = NumberFormat.getCurrencyInstance(Constants.supportLocale)
        numberFormat.currency = currency
        return numberFormat.format(num)
    }

    fun roundNumberNoISO(iso: String, num: Double): String {
        val currency = getCurrency(iso)
        val numberFormat = NumberFormat.getCurrencyInstance(Constants.supportLocale)
        numberFormat.currency = currency
        // Strips the currency symbol, e.g. "$12.50" becomes "12.50".
        return numberFormat.format(num).replace(currency.symbol, "")
    }

    fun getCurrency(iso: String?): Currency {
        var currencyCode = iso
        currencyCode = if (currencyCode.isNullOrEmpty()) "USD" else currencyCode
        return try {
            Currency.getInstance(currencyCode)
        } catch (e: Exception) {
            // An unknown code throws IllegalArgumentException, and the locale's currency is used
            // instead; null or empty codes become USD first.
            NumberFormat.getCurrencyInstance(Constants.supportLocale).currency
        }
    }

    /**
     * Maps each of the ten digit characters below to the ASCII digit of the same value; other
     * characters are kept.
     */
    fun replaceSaudi(text: String): String {
        var text = text
        text = text.replace("٠", "0")
        text = text.replace("١", "1")
        text = text.replace("٢", "2")
        text = text.replace("٣", "3")
        text = text.replace("٤", "4")
        text = text.replace("٥", "5")
        text = text.replace("٦", "6")
        text = text.replace("٧", "7")
        text = text.replace("٨", "8")
        text = text.replace("٩", "9")
        return text
    }

    /**
     * Treats the digits of val as minor units. With two fraction digits, "$1,234" gives "1234",
     * which is divided by factor 100 into 12.34 and formatted in the iso currency. Fifteen or more
     * digits throw IllegalArgumentException.
     */
    fun formatText(`val`: String, iso: String): String {
        val numberFormat = NumberFormat.getCurrencyInstance(Constants.supportLocale)
        // Fraction digits come from the locale's default currency, read before the currency is
        // switched to iso.
        val exp = numberFormat.currency.defaultFractionDigits
        val factor = 10.0.pow(exp.toDouble()).toInt()
        var digits = `val`.replace("[^0-9]".toRegex(), "")

        digits = if (digits.isNullOrEmpty()) "0" else digits

        require(!(digits.isNullOrEmpty() || digits.length >= MAX_AMOUNT_DIGITS)) { "Invalid amount of digits found (either zero or too many) in argument val" }

        val m = digits.toDouble()
        numberFormat.currency = getCurrency(iso)
        return numberFormat.format(m / factor)
    }

    /**
     * Returns the index of the first character that is not a digit, '.' or ',' and is not followed
     * by a digit. For "12 USD" it returns 2, for "12$" also 2, and it returns the length if there
     * is no such character.
     */
    fun indexOfDigit(textToDisplay: String): Int {
        for (i in 0 until textToDisplay.length) {
            if (!Character.isDigit(textToDisplay[i]) && textToDisplay[i] != '.' && textToDisplay[i] != ',') {
                try {
                    // The last character has no next one, so a trailing non-digit is returned.
                    if (i + 1 < textToDisplay.length && Character.isDigit(textToDisplay[i + 1])) continue
                    return i
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
        return textToDisplay.length
    }

    fun round(value: Double, places: Int): Double {
        if (places < 0) return 0.0
        // BigDecimal(Double) keeps the exact binary value, so 2.675, stored just below, rounds
        // HALF_UP to 2.67.
        var bd = BigDecimal(value)
        bd = bd.setScale(places, RoundingMode.HALF_UP)
        return bd.toDouble()
    }

    /**
     * Compares dot-separated parts left to right; the first unequal part decides, and a missing or
     * non-numeric app part counts as 0. "1.10" against "1.9" and "1.2.1" against "1.2" are true;
     * "1.2" against "1.2.5" is false.
     */
    fun isOlderVersion(serverVersion: String, appVersion: String): Boolean {
        val serverDigits = serverVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        val appDigits = appVersion.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (i in serverDigits.indices) {
            var appSubVer = 0
            try {
                appSubVer = appDigits[i].toInt()
            } catch (ignored: Exception) {
            }
            if (serverDigits[i].toInt() > appSubVer) return true
            // A higher leading part in the app version means the app is not older
            if (serverDigits[i].toInt() < appSubVer) return false
        }
        return false
    }

    /**
     * Numbers starting with "+1" lose spaces and dashes and are shaped as "(XXX)XXX-XXXX", e.g.
     * "+1 555-123-4567" gives "(555)123-4567". Other numbers use PhoneNumberUtils on API 21 and
     * above, or come back unchanged.
     */
    fun getFormatPhoneNumber(phone: String): String {
        var sMobileNumber = phone
        try {
            if (sMobileNumber.startsWith("+1")) {
                // Zero-padding keeps three groups for short numbers: "+1123" gives
                // "(000)000-0123".
                val mobileFormatter = DecimalFormat("0000000000")
                val mobileNumberText = phone.replace(" ", "").replace("-", "").trim()
                // Assigned before parsing, so a failed toLong returns the stripped number.
                sMobileNumber = mobileNumberText
                val sub = mobileNumberText.substring(2, mobileNumberText.length)
                val formatMobile = mobileFormatter.format(sub.toLong())
                val mobileNumber: Array<Any> = arrayOf(formatMobile.substring(0, 3), formatMobile.substring(3, 6), formatMobile.substring(6))

                //Define the MessageFormat based on pattern
                val fm = MessageFormat("({0}){1}-{2}")
                return fm.format(mobileNumber)
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                return PhoneNumberUtils.formatNumber(phone, Locale.getDefault().country)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return sMobileNumber
    }
}
