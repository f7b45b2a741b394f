/*
 * Extends the Tencent MapView to run its own double-tap and pinch zoom. Every touch goes through a
 * scale detector and a gesture detector. Both zoom around the point given to setFocus when one is
 * set. While a pinch is running, events are held back from the underlying map.
 */
package com.mivitra.mapprovider.map

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Point
import android.os.Build
import android.support.v4.view.GestureDetectorCompat
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.tencent.tencentmap.mapsdk.maps.CameraUpdateFactory
import com.tencent.tencentmap.mapsdk.maps.MapView

class QUpMapView : MapView {
    private var focus: Point? = null // If setFocus = null then will focus center screen

    constructor(context: Context) : super(context) {
        initGestureDetectors(context)
    }

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        initGestureDetectors(context)
    }

    private var gestureDetector: GestureDetectorCompat? = null
    private var scaleDetector: ScaleGestureDetector? = null

    /**
     * True between onScaleBegin and onScaleEnd; dispatchTouchEvent uses it to keep events from the
     * map.
     */
    private var mIsScale: Boolean = false

    private val mGestureListener = object : GestureDetector.SimpleOnGestureListener() {
        override fun onDoubleTap(e: MotionEvent): Boolean {
            focus?.let {
                // A double tap always zooms in by exactly one level.
                map!!.animateCamera(CameraUpdateFactory.zoomBy(1f, it))
            } ?: run {
                map!!.animateCamera(CameraUpdateFactory.zoomBy(1f))
            }
            return true
        }
    }

    private val mScaleGestureListener = object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        private var lastSpanX = 0f

        override fun onScaleBegin(scaleGestureDetector: ScaleGestureDetector): Boolean {
            mIsScale = true
            lastSpanX = getCurrentSpanX(scaleGestureDetector)
            return true
        }

        // Zoom follows the ratio of horizontal finger spans. Going from 200 to 220 pixels gives
        // 1.1, so the map zooms in by (1.1 - 1) * 2 = 0.2 levels. A previous span of 0 leaves the
        // ratio at 1 and zooms by 0.
        override fun onScale(scaleGestureDetector: ScaleGestureDetector): Boolean {
            val spanX = getCurrentSpanX(scaleGestureDetector)
            var dZoom = 1f
            if (lastSpanX > 0) {
                dZoom = spanX / lastSpanX
            }

            focus?.let {
                map!!.moveCamera(CameraUpdateFactory.zoomBy((dZoom - 1) * 2, it))
            } ?: run {
                map!!.moveCamera(CameraUpdateFactory.zoomBy((dZoom - 1) * 2))
            }
            // Storing the span makes each step relative to the previous event rather than to the
            // start of the gesture.
            lastSpanX = spanX
            return true
        }

        override fun onScaleEnd(detector: ScaleGestureDetector) {
            mIsScale = false
            super.onScaleEnd(detector)
        }
    }

    fun setFocus(focus: Point) {
        this.focus = focus
    }

    private fun initGestureDetectors(context: Context) {
        gestureDetector = GestureDetectorCompat(context, mGestureListener)
        scaleDetector = ScaleGestureDetector(context, mScaleGestureListener)
    }

    /**
     * The scale detector sees every event first. super only gets the event when the gesture
     * detector did not consume it and no pinch is running.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        scaleDetector!!.onTouchEvent(event)
        return gestureDetector!!.onTouchEvent(event) || mIsScale || super.dispatchTouchEvent(event)
    }

    companion object {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        fun getCurrentSpanX(scaleGestureDetector: ScaleGestureDetector): Float {
            return scaleGestureDetector.currentSpanX
        }
    }
}
