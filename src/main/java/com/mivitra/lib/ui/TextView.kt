/*
 * A text view that takes start, end, top, bottom and background drawables from the library's
 * compat attributes, resolving them differently per platform level. Only the constructors with an
 * AttributeSet apply them; the Context-only constructor leaves the defaults.
 */
package com.mivitra.lib.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet

import com.mivitra.lib.R

open class TextView : AppCompatTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        applyStyledDrawables(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        applyStyledDrawables(context, attrs)
    }

    private fun applyStyledDrawables(context: Context, attrs: AttributeSet?) {
        // A null AttributeSet makes this a no-op.
        attrs?.let { attributeSet ->
            val ta = context.obtainStyledAttributes(attributeSet, R.styleable.TextView)
            var drawableStart: Drawable? = null
            var drawableEnd: Drawable? = null
            var drawableBottom: Drawable? = null
            var drawableTop: Drawable? = null
            var backgroundDrawable: Drawable? = null
            // API 21 and up let the TypedArray inflate drawables directly. Older levels read
            // resource ids, where -1 means the attribute is absent, and inflate through
            // AppCompatResources so vector drawables also load there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawableStart = ta.getDrawable(R.styleable.TextView_drawableStartCompat)
                drawableEnd = ta.getDrawable(R.styleable.TextView_drawableEndCompat)
                drawableBottom = ta.getDrawable(R.styleable.TextView_drawableBottomCompat)
                drawableTop = ta.getDrawable(R.styleable.TextView_drawableTopCompat)
                backgroundDrawable = ta.getDrawable(R.styleable.TextView_backgroundCompat)
            } else {
                val drawableStartId = ta.getResourceId(R.styleable.TextView_drawableStartCompat, -1)
                val drawableEndId = ta.getResourceId(R.styleable.TextView_drawableEndCompat, -1)
                val drawableBottomId = ta.getResourceId(R.styleable.TextView_drawableBottomCompat, -1)
                val drawableTopId = ta.getResourceId(R.styleable.TextView_drawableTopCompat, -1)
                val backgroundDrawableId = ta.getResourceId(R.styleable.TextView_backgroundCompat, -1)
                if (drawableStartId != -1) {
                    drawableStart = AppCompatResources.getDrawable(context, drawableStartId)
                }
                if (drawableEndId != -1) {
                    drawableEnd = AppCompatResources.getDrawable(context, drawableEndId)
                }
                if (drawableBottomId != -1) {
                    drawableBottom = AppCompatResources.getDrawable(context, drawableBottomId)
                }
                if (drawableTopId != -1) {
                    drawableTop = AppCompatResources.getDrawable(context, drawableTopId)
                }
                if (backgroundDrawableId != -1) {
                    backgroundDrawable = AppCompatResources.getDrawable(context, backgroundDrawableId)
                }
            }
            // Every slot is set, null included, which clears any compound drawables from the
            // standard android:drawable attributes that the compat ones do not supply. The slots
            // are relative, so start and end swap in right-to-left layouts.
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawableStart, drawableTop, drawableEnd, drawableBottom)
            backgroundDrawable?.let {
                background = it
            }
            // Recycled only after every attribute is read; the TypedArray must not be touched
            // afterwards.
            ta.recycle()
        }
    }
}
