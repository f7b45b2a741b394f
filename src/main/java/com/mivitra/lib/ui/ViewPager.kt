/*
 * A pager whose swiping can be turned off with allowSwipe, and which, while swiping is on, sizes
 * itself to its tallest ListView page by measuring every row. With allowSwipe false, touch events
 * are neither intercepted nor handled, and measurement uses the default path.
 */
package com.mivitra.lib.ui

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.ListView

class ViewPager : android.support.v4.view.ViewPager {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    var allowSwipe = true

    public override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return allowSwipe && super.onInterceptTouchEvent(ev)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return allowSwipe && super.onTouchEvent(ev)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (!allowSwipe) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        var height = 0
        for (i in 0 until childCount) {
            val v = getChildAt(i)
            if (v is ListView) {
                // Lists without an adapter are skipped. For the others, every row is inflated and
                // measured, reusing one view as convertView, and the list's layout height is set
                // to the total; for example, three 100px rows with 2px dividers give 300 + 2 × 2 =
                // 304.
                val adapter = v.adapter ?: continue
                val widthSpec = View.MeasureSpec.makeMeasureSpec(v.width, View.MeasureSpec.UNSPECIFIED)
                var totalHeight = 0
                var view: View? = null

                (0 until adapter.count).forEach { j ->
                    view = adapter.getView(j, view, v)
                    view!!.measure(widthSpec, View.MeasureSpec.UNSPECIFIED)
                    totalHeight += view!!.measuredHeight
                }
                val par = v.layoutParams
                par.height = totalHeight + v.dividerHeight * (adapter.count - 1)
                v.layoutParams = par
                // The pager height takes the list's set height, dividers included.
                if (par.height > height) {
                    height = par.height
                }
            }
        }
        // With no sized ListView, the incoming spec is kept unchanged.
        val pagerHeightSpec = if (height != 0)
            View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        else
            heightMeasureSpec
        super.onMeasure(widthMeasureSpec, pagerHeightSpec)
    }
}
