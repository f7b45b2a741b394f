/*
 * A nested scroll parent that takes scrolls and flings from a child RecyclerView itself in two
 * cases: when the gesture goes up and the list is at its top, or when the gesture goes down and
 * this view can still scroll down. Otherwise the default nested handling applies. Any
 * non-RecyclerView nested child throws ClassCastException at the cast.
 */
package com.mivitra.lib.ui

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View

class NestedScrollView(context: Context, attrs: AttributeSet) : android.support.v4.widget.NestedScrollView(context, attrs) {
    override fun onNestedPreScroll(target: View, dx: Int, dy: Int, consumed: IntArray) {
        target as RecyclerView
        if ((dy < 0 && this.isAtTop(target)) || (dy > 0 && !this.isAtBottom(this))) {
            scrollBy(0, dy)
            consumed[1] = dy
        } else {
            super.onNestedPreScroll(target, dx, dy, consumed)
        }
    }

    override fun onNestedPreFling(target: View, velX: Float, velY: Float): Boolean {
        target as RecyclerView
        return if ((velY < 0 && this.isAtTop(target)) || (velY > 0 && !this.isAtBottom(this))) {
            fling(velY.toInt())
            true
        } else {
            super.onNestedPreFling(target, velX, velY)
        }
    }

    private fun isAtBottom(view: NestedScrollView): Boolean {
        return !view.canScrollVertically(1)
    }

    private fun isAtTop(view: RecyclerView): Boolean {
        val layoutManager = view.layoutManager as LinearLayoutManager
        // Needs a LinearLayoutManager; this is true only when item 0 is first visible and its top
        // edge sits at 0.
        if (layoutManager.findFirstVisibleItemPosition() == 0) {
            val topView = layoutManager.findViewByPosition(0)
            return topView?.top == 0
        }
        return false
    }
}
