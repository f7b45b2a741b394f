/*
 * A gesture-detecting layout that forwards raw touch phases to one touch listener, and double
 * taps, two-finger taps and pinch start and end to one zoom listener. Each add method replaces the
 * previous listener instead of adding to a list, and either listener may be absent.
 */
package com.mivitra.mapprovider.map

import android.content.Context
import android.view.MotionEvent

/**
 * Wraps a map view: reports touches to a [MapTouchEventListener] and the detected zoom gestures to a
 * [Listener], before the map sees them.
 */
class MapViewExtension(context: Context) : GestureDetectionLayout(context) {

    interface Listener {
        fun onTwoFingerTap()
        fun onDoubleTap(): Boolean
        fun onZoomStart()
        fun onZoomEnd()
    }

    private var touchEventListener: MapTouchEventListener? = null
    private var zoomListener: Listener? = null

    fun addTouchEventListener(listener: MapTouchEventListener) {
        touchEventListener = listener
    }

    fun addZoomListener(listener: Listener) {
        zoomListener = listener
    }

    override fun gestureDetectionEnabled(): Boolean = true

    override fun respondToAction(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> touchEventListener?.onMapTouchDown()
            MotionEvent.ACTION_MOVE -> touchEventListener?.onMapTouchMove(event)
            // Cancel is handled like up, so the touch listener sees the touch end even when the
            // gesture is cut short.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> touchEventListener?.onMapTouchUp()
        }
        return false
    }

    /**
     * Only the double tap passes the zoom listener's answer through; with no listener it reports
     * false.
     */
    override fun onDoubleTap(): Boolean = zoomListener?.onDoubleTap() ?: false

    override fun onTwoFingerTap(): Boolean {
        zoomListener?.onTwoFingerTap()
        return false
    }

    override fun onPinchZoomStart(): Boolean {
        zoomListener?.onZoomStart()
        return false
    }

    override fun onPinchZoomEnd(): Boolean {
        zoomListener?.onZoomEnd()
        return false
    }
}
