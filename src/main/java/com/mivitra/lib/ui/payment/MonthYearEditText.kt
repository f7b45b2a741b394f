/*
 * An EditText for a card expiry date typed as MM/YY and limited to five characters. When the view
 * is built, setupInput sets a datetime keyboard, a length filter and a watcher that pads the
 * month, inserts the slash and puts a PaddingSpan on each slash. The readers strip the slash, take
 * the first two digits as the month and the rest as the year, and widen the year to four digits
 * using the current year. onTextChanged notifies the CardListener given to setFullTextListener
 * once the text reaches five characters.
 */
package com.mivitra.lib.ui.payment

import android.content.Context
import android.support.annotation.IntRange
import android.support.annotation.Size
import android.support.annotation.VisibleForTesting
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spannable
import android.text.TextWatcher
import android.util.AttributeSet
import com.mivitra.lib.library.util.DateValidator
import java.util.Calendar
import java.util.Locale

class MonthYearEditText : AppCompatEditText {

    /**
     * Until setFullTextListener is called, reading this property throws, and the catch in
     * onTextChanged absorbs that.
     */
    internal lateinit var listener: CardListener

    /**
     * Declared before the init block, so it already holds 5 when setupInput reads it.
     */
    private val dateLength = 5

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    init {
        setupInput()
    }

    /**
     * The array holds month then four-digit year. For example, "06/27" becomes "0627", splits into
     * "06" and "27", and gives [6, 2027] when the current year is, say, 2050. The month is not
     * range-checked here, so "13/27" gives 13.
     */
    @Size(2)
    fun getValidDateFields(): IntArray? {
        val result = IntArray(2)
        val fieldText = text.toString().replace("/".toRegex(), "")
        val monthYear = splitMonthYear(fieldText)

        // Partial input returns null. For example, "1" splits into "1" and "", and parsing the
        // empty year throws NumberFormatException.
        try {
            result[0] = Integer.parseInt(monthYear[0])
            result[1] = convertTwoDigitYearToFour(Integer.parseInt(monthYear[1]))
        } catch (numEx: NumberFormatException) {
            return null
        }

        return result
    }

    /**
     * getValidDateFields returns either null or an array of size 2, so the size check never
     * rejects a non-null result.
     */
    fun getExpDate(): IntArray? {
        val fields = getValidDateFields()
        return if (fields == null || fields.size != 2) {
            null
        } else fields

    }

    /**
     * Formats the result as two-digit month, slash, four-digit year, so [6, 2027] becomes
     * "06/2027". Locale.US keeps ASCII digits whatever the device locale is.
     */
    fun getExpDateYear(): String? {
        val fields = getValidDateFields()
        return if (fields == null || fields.size != 2) {
            null
        } else String.format(Locale.US, "%02d/%02d", fields[0],
                fields[1])
    }

    /**
     * The empty string from currentText fails the length check, as does any text shorter than
     * MM/YY.
     */
    fun isValid(): Boolean {
        val dateValue = this.currentText
        return DateValidator.isValid(dateValue) && dateValue.length == dateLength
    }

    private val currentText: String
        get() {
            if (text != null) {
                val value = text!!.toString()
                if (value != null) {
                    return value
                }
            }
            return ""
        }

    fun setFullTextListener(listener: CardListener){
        this.listener = listener
    }

    /**
     * This fires on every change that leaves exactly five characters, so an edit inside a full
     * field fires it again.
     */
    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        try {
            if (text.length == dateLength) {
                listener.onFullTextChange(1)
            }
        }catch (e: Exception){

        }
    }

    /**
     * Assigning filters replaces any filters set from XML with the single five-character limit.
     */
    private fun setupInput() {
        inputType = InputType.TYPE_CLASS_DATETIME
        val inputFilters = arrayOfNulls<InputFilter>(1)
        inputFilters[0] = InputFilter.LengthFilter(dateLength)
        filters = inputFilters
        addTextChangedListener(AddSlashPaddingListener())
    }

    /**
     *
     * @param s the user date input, as a string, non-null
     * @return an array of exactly length 2, with the month in element 0 and the
     * year in element 1. The array will be populated with empty strings
     * depending upon the validity of input.
     */
    private fun splitMonthYear(s: String): Array<String> {
        // For example, "0627" gives ["06","27"], "1" gives ["1",""] and "" gives ["",""].
        val value = arrayOf("", "")

        if (s.length >= 2) {
            value[0] = s.substring(0, 2)
            value[1] = s.substring(2)
        } else {
            value[0] = s
            value[1] = ""
        }

        return value
    }

    @IntRange(from = 1000, to = 9999) fun convertTwoDigitYearToFour(@IntRange(from = 0, to = 99) inputYear: Int): Int {
        val calendar = Calendar.getInstance()
        return convertTwoDigitYearToFour(inputYear, calendar)
    }

    @VisibleForTesting @IntRange(from = 1000, to = 9999) internal fun convertTwoDigitYearToFour(
            @IntRange(from = 0, to = 99) inputYear: Int,
            calendar: Calendar): Int {
        // Years near a century boundary cross it. With current year 2095, input 3 becomes 2103;
        // with 2005, input 95 becomes 1995; otherwise the current century is kept, so 2050 and 27
        // gives 2027. Last two digits of exactly 20 or 80 never shift.
        val currentYear = calendar.get(Calendar.YEAR)
        var firstTwoDigits = currentYear / 100
        val lastTwoDigits = currentYear % 100

        if (lastTwoDigits > 80 && inputYear < 20) {
            firstTwoDigits++
        } else if (lastTwoDigits < 20 && inputYear > 80) {
            firstTwoDigits--
        }
        return firstTwoDigits * 100 + inputYear
    }

    /**
     * Pads a single month digit of 2 or more with a leading zero, adds the
     * slash after the month and a padding span around each slash.
     */
    private class AddSlashPaddingListener : TextWatcher {

        /**
         * Whether the user is inserting text.
         */
        private var inserting: Boolean = false

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // Only text that grows counts as inserting. On a backspace the slash and padding logic
            // is skipped, so deleting the slash of "06/" leaves "06".
            inserting = count > before
        }

        override fun afterTextChanged(editable: Editable) {
            // Edits made here re-enter this watcher. Typing "5" becomes "05" and then "05/",
            // because the nested call after the append sees length 2 and adds the slash.
            if (inserting && editable.length == 1) {
                val firstInt = Character.getNumericValue(editable[0])
                if (firstInt >= 2) {
                    // we want the date to be in format 06 for june, etc.
                    padSingleDigit(editable)
                }
            }
            if (inserting && editable.length == 2 && !hasSlash(editable)) {
                editable.append('/')
            }
            // Typing "/" after the automatic slash would give "12//", and this folds it back into
            // one slash.
            if (inserting) {
                collapseDoubleSlash(editable)
            }

            // isPadded skips slashes that already carry a span, so repeated passes never stack
            // spans on the same slash.
            val editableLength = editable.length
            for (i in 0 until editableLength) {
                val character = editable[i]
                if ('/' == character && !isPadded(i, editable)) {
                    addPaddingSpan(i, editable)
                }

            }
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                       after: Int) {

        }

        private fun hasSlash(editable: Editable): Boolean {
            return editable.toString().contains("/")
        }

        private fun isPadded(spanStopIndex: Int, editable: Editable): Boolean {
            val existingSpans = editable.getSpans(spanStopIndex, spanStopIndex + 1,
                    PaddingSpan::class.java)
            return existingSpans.isNotEmpty()
        }

        /**
         * SPAN_EXCLUSIVE_EXCLUSIVE keeps characters typed next to the slash out of the span, so
         * only the slash itself gets the padding.
         */
        private fun addPaddingSpan(spanStopIndex: Int, editable: Editable) {
            val paddingSpan = PaddingSpan(1)
            editable.setSpan(paddingSpan, spanStopIndex, spanStopIndex + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        }

        /**
         * The digit is saved before replace overwrites it, so "7" becomes "0" and then "07".
         */
        private fun padSingleDigit(editable: Editable) {
            val lastDigit = editable[0]
            editable.replace(0, 1, "0").append(lastDigit)
        }

        private fun collapseDoubleSlash(editable: Editable) {
            val indexOfTwoSlashes = editable
                    .toString()

                    .indexOf("//")
            if (indexOfTwoSlashes != -1) {
                editable.replace(indexOfTwoSlashes, indexOfTwoSlashes + 2, "/")
            }
        }

    }
}
