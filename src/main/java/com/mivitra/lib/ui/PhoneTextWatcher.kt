/*
 * Formats a phone number in an editable field as it is typed, using libphonenumber's
 * AsYouTypeFormatter with a country code put in front of the text. The change callbacks look for
 * separator characters in removed or inserted text; finding one clears the formatter and sets
 * skipNextChange, which stops afterTextChanged from reformatting until the field is empty.
 * afterTextChanged writes the formatted text back with updating set, so the change that write
 * causes is ignored. The listener receives the text on every change that is not suppressed.
 */
package com.mivitra.lib.ui

import android.telephony.PhoneNumberUtils
import android.text.Editable
import android.text.Selection
import android.text.TextWatcher

import com.google.i18n.phonenumbers.AsYouTypeFormatter
import com.google.i18n.phonenumbers.PhoneNumberUtil

import java.util.Locale

class PhoneTextWatcher(
    val listener: (Any) -> Unit
) : TextWatcher {
    private var updating = false

    private var skipNextChange = false

    private var countryCode: String? = null

    /**
     * Uses the device locale's region until setCountryCode replaces it.
     */
    private var formatter: AsYouTypeFormatter =
        PhoneNumberUtil.getInstance().getAsYouTypeFormatter(Locale.getDefault().country)

    fun setCountryCode(countryCode: String?) {
        this.countryCode = countryCode
        // A fresh formatter drops any digits fed so far; the same string is also the prefix added
        // in afterTextChanged.
        this.formatter = PhoneNumberUtil.getInstance().getAsYouTypeFormatter(countryCode)
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        if (updating || skipNextChange) {
            return
        }
        if (count > 0 && containsSeparator(s, start, count)) {
            onDeleteDetected()
        }
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        if (updating || skipNextChange) {
            return
        }
        if (count > 0 && containsSeparator(s, start, count)) {
            onDeleteDetected()
        }
        listener.invoke(s)
    }

    @Synchronized
    override fun afterTextChanged(s: Editable) {
        try {
            if (skipNextChange) {
                // Stays set until the field is emptied, so after a separator is deleted or entered
                // the number is left as the user edits it.
                skipNextChange = s.isNotEmpty()
                return
            }
            if (updating) return
            // The country code is put in front so the formatter sees a full international number,
            // and the cursor moves with it; a null country code throws and is logged below.
            var phoneNumberString = formatNumber(countryCode!! + s, Selection.getSelectionEnd(s) + countryCode!!.length)
            if (countryCode!!.length > 4) {
                phoneNumberString = phoneNumberString!!.replace(" ", "")
            }
            if (phoneNumberString != null) {
                val rememberedPosition: Int = formatter.rememberedPosition
                updating = true
                // put back the formatted number without the country code prefix
                s.replace(0, s.length, phoneNumberString.replace(countryCode!!, ""),
                        0, phoneNumberString.length - countryCode!!.length)
                // The remembered position counts the country code, which the field does not show.
                if (phoneNumberString.replace(countryCode!!, "") == s.toString()) {
                    Selection.setSelection(s, rememberedPosition - countryCode!!.length)
                }
                updating = false
            }

        }catch (e : Exception){
            // Clears the flag so that a failure part way through does not leave every later edit
            // ignored.
            updating = false
            e.printStackTrace()
        }
    }

    /**
     * Feeds the non-separator characters into a cleared formatter one step behind the scan, so the
     * last one at or before the cursor is fed with inputDigitAndRememberPosition; for "+9112" with
     * selectionEnd 5, the final '2' is remembered. Returns the formatter's output after the last
     * character, or null when there is none.
     */
    private fun formatNumber(number: CharSequence, selectionEnd: Int): String? {
        var nextInput: String? = null

        formatter.clear()
        val selectionAt = selectionEnd - 1
        var needSelectionAdjustment = false

        var lastNonSeparator = 0.toChar()
        for (index in 0 until number.length) {
            val c = number[index]
            if (PhoneNumberUtils.isNonSeparator(c)) {
                if (lastNonSeparator != 0.toChar()) {
                    nextInput = inputDigit(lastNonSeparator, needSelectionAdjustment)
                    needSelectionAdjustment = false
                }
                lastNonSeparator = c
            }
            if (index == selectionAt) {
                needSelectionAdjustment = true
            }
        }

        return if (lastNonSeparator != 0.toChar()) inputDigit(lastNonSeparator, needSelectionAdjustment) else nextInput

    }

    private fun inputDigit(digit: Char, needSelectionAdjustment: Boolean): String {
        val nextInput: String
        if (needSelectionAdjustment) {
            nextInput = formatter.inputDigitAndRememberPosition(digit)
        } else {
            nextInput = formatter.inputDigit(digit)
        }
        return nextInput
    }

    private fun onDeleteDetected() {
        skipNextChange = true
        formatter.clear()
    }

    private fun containsSeparator(s: CharSequence, start: Int, count: Int): Boolean {
        for (i in start until start + count) {
            val c = s[i]
            if (!PhoneNumberUtils.isNonSeparator(c)) {
                return true
            }
        }
        return false
    }
}
