/*
 * Checks that a month/year string such as 07/25 or 07/2025 is well formed and not before the
 * current month. The shared instance keeps one Calendar made when it is created, so its month and
 * year are not refreshed later. Only two-digit year suffixes are compared.
 */
package com.mivitra.lib.library.util

import android.text.TextUtils
import java.util.Calendar

class DateValidator private constructor(private val calendar: Calendar) {
    private val currentMonth: Int
        get() = calendar.get(Calendar.MONTH) + 1

    private val currentYearSuffix: Int
        get() = calendar.get(Calendar.YEAR) % 100

    private fun validate(value: String): Boolean {
        if (value.contains("/")) {
            val elements = value.split("/".toRegex()).
                    dropLastWhile { it.isEmpty() }.toTypedArray()

            if (elements.size != 2) return false

            val month = elements[0]
            val year = elements[1]
            for (ch in value.toCharArray()) {
                if (ch != '/' && !Character.isDigit(ch)) {
                    return false
                }
            }

            if (TextUtils.isEmpty(month)) return false

            val monthInt = Integer.parseInt(month)
            if (monthInt < 1 || monthInt > 12) return false

            val currentYear = currentYearSuffix
            var yearInt: Int
            when (year.length) {
                2 -> yearInt = Integer.parseInt(year)
                4 -> yearInt = Integer.parseInt(year) % 100
                else -> return false
            }

            // In the same year, month 3 fails when the current month is 5.
            if (yearInt == currentYear && monthInt < currentMonth) {
                return false
            }

            // A smaller suffix is read as next century. With current year 95, suffix 10 becomes
            // 110, which is 15 ahead and within YEAR_WINDOW. With current year 24, suffix 23
            // becomes 123, which is 99 ahead, so it fails.
            if (yearInt < currentYear) {
                yearInt += 100

                if (yearInt - currentYear > YEAR_WINDOW) {
                    return false
                }
            }
        } else {
            return false
        }
        return true
    }

    companion object {
        private val instance = DateValidator(Calendar.getInstance())
        private val YEAR_WINDOW = 20

        fun isValid(dateString: String): Boolean {
            return instance.validate(dateString)
        }
    }
}
