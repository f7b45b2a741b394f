/*
 * A text field that rejects any inserted chunk containing special characters unless its input type
 * is exactly an e-mail address. It also takes start, end, top, bottom and background drawables
 * from compat attributes. Every constructor registers the view as its own TextWatcher and installs
 * the filter, and only the constructors taking attributes apply drawables.
 */
package com.mivitra.lib.ui

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.support.v7.content.res.AppCompatResources
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet

import com.mivitra.lib.R

open class EditText : AppCompatEditText, TextWatcher {

    private val filter = EditTextFilter()

    constructor(context: Context) : super(context) {
        initWatcherAndFilter()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initWatcherAndFilter()
        applyStyledDrawables(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initWatcherAndFilter()
        applyStyledDrawables(context, attrs)
    }

    private fun initWatcherAndFilter() {
        addTextChangedListener(this)
        // special characters are allowed only in e-mail address fields
        if (inputType != InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) {
            // Assigning the array replaces all filters already set, including any
            // android:maxLength filter. The input type is checked only at construction, and an
            // e-mail type carrying extra flags still gets the filter.
            filters = arrayOf<InputFilter>(filter)
        }
    }

    @SuppressLint("CustomViewStyleable")
    private fun applyStyledDrawables(context: Context, attrs: AttributeSet?) {
        attrs?.let { attributeSet ->
            val ta = context.obtainStyledAttributes(attributeSet, R.styleable.TextView)
            var drawableStart: Drawable? = null
            var drawableEnd: Drawable? = null
            var drawableBottom: Drawable? = null
            var drawableTop: Drawable? = null
            var backgroundDrawable: Drawable? = null
            // From API 21 the TypedArray inflates drawables itself; below it, ids are read with -1
            // meaning absent and go through AppCompatResources, which can inflate vector drawables
            // there.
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

            // All four slots are set even when null, so compound drawables from the standard
            // android:drawable attributes are cleared unless the compat attributes supply them;
            // the background, by contrast, is replaced only when one is given.
            setCompoundDrawablesRelativeWithIntrinsicBounds(drawableStart, drawableTop, drawableEnd, drawableBottom)
            backgroundDrawable?.let {
                background = it
            }

            // Recycled last, after every read, since the TypedArray must not be used once
            // returned.
            ta.recycle()
        }
    }

    /**
     * This one override serves both TextView's protected change hook and the TextWatcher callback
     * registered in initWatcherAndFilter, and it only forwards to the superclass.
     */
    override fun onTextChanged(text: CharSequence, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
    }

    override fun afterTextChanged(s: Editable) {
        /**
         *  do nothing
         */
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        /**
         *  do nothing
         */
    }

}
