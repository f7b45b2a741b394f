/*
 * Blocks an entire insertion, such as pasting "ab#c", when it contains any character from the
 * special set; otherwise it keeps the insertion unchanged.
 */
package com.mivitra.lib.ui

import android.text.InputFilter
import android.text.Spanned

import java.util.regex.Pattern

class EditTextFilter : InputFilter {
    var special: Pattern = Pattern.compile("[!@#\$%&*()_^+=|<>?{}/\"\\[\\]~-]")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned,
                        dstart: Int, dend: Int): CharSequence? {
        return if (special.matcher(source).find()) "" else source
    }

}
