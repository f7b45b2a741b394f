package com.mivitra.lib.ui.payment

/** Told by [MonthYearEditText] when its MM/YY text is complete. */
interface CardListener {
    fun onFullTextChange(state: Int)
}
