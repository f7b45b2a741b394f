/*
 * Draws the covered characters with blank space on each side while leaving the text itself
 * unchanged. getSize reports the widened width to layout and draw paints the text with the same
 * spaces added, so both depend on the same padding counts.
 */
package com.mivitra.lib.ui.payment

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

class PaddingSpan(private val leftPadding: Int, private val
rightPadding: Int) : ReplacementSpan() {

    /**
     * Single parameter is used for padding on both sides.
     *
     * @param paddingChars the number of empty spaces to insert on both sides.
     */
    constructor(paddingChars: Int) : this(paddingChars, paddingChars) {}

    override fun getSize(paint: Paint, text: CharSequence, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
        // Padding is measured in space widths of the current paint. With padding 1 on each side, a
        // slash takes its own width plus two spaces.
        val spaceWidth = paint.measureText(" ", 0, 1)
        return (spaceWidth * (leftPadding + rightPadding).toFloat() + paint.measureText
        (text, start, end)).toInt()
    }

    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int,
                      y: Int,
                      bottom: Int, paint: Paint) {

        val stringBuilder = StringBuilder()
        for (i in 0 until leftPadding) {
            stringBuilder.append(' ')
        }
        stringBuilder.append(text.subSequence(start, end))
        for (i in 0 until rightPadding) {
            stringBuilder.append(' ')
        }

        val paddedText = stringBuilder.toString()
        canvas.drawText(paddedText, x, y.toFloat(), paint)
    }
}
