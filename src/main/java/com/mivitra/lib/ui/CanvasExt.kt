package com.mivitra.lib.ui

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

/**
 * Draws a rect whose top corners are rounded and bottom corners are square.
 */
fun Canvas.drawTopRoundRect(rect: RectF, paint: Paint, radius: Float) {
    // The full round rect gives rounded top corners; the plain rect from radius down covers the
    // bottom ones so they come out square.
    drawRoundRect(rect, radius, radius, paint)
    drawRect(rect.left, rect.top + radius, rect.right, rect.bottom, paint)
}
