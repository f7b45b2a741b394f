package com.mivitra.mapprovider.map

import android.content.Context
import android.graphics.Point
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.RelativeLayout

/**
 * Layout that classifies touches with GestureDetector and lets subclasses consume them before the
 * children see them.
 */
open class GestureDetectionLayout : RelativeLayout {

    private var centerCoordinates: Point? = null
    private var gestureDetector: GestureDetector? = null

    constructor(context: Context) : super(context) {
        createGestureDetector()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        createGestureDetector()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr,
    ) {
        createGestureDetector()
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // respondToAction runs on every event, even when gesture detection is disabled.
        var isGestureResponded = respondToAction(event)
        var transformedMotionEvent = event

        if (gestureDetectionEnabled()) {
            val gesture = gestureDetector!!.evaluate(transformedMotionEvent)
            // For a double tap (2), a pinch start (4) or a multi-pointer move (5), the event is
            // shifted so the pointers' average lands on centerCoordinates before the children get
            // it.
            if (shouldCenterGesture(gesture)) {
                transformedMotionEvent = translateMotionEventToCenter(
                    transformedMotionEvent,
                    centerCoordinates,
                )
            }
            // If either the gesture handler or respondToAction returns true, the event is not
            // passed to the children.
            isGestureResponded = handleGesture(gesture) || isGestureResponded
        }

        return isGestureResponded || super.dispatchTouchEvent(transformedMotionEvent)
    }

    /**
     * Does the same centering without calling any handler. It still calls evaluate, so it advances
     * the detector's state.
     */
    private fun applyCenteringToEvent(event: MotionEvent): MotionEvent {
        var transformedMotionEvent = event

        if (gestureDetectionEnabled()) {
            val gesture = gestureDetector!!.evaluate(transformedMotionEvent)
            if (shouldCenterGesture(gesture)) {
                transformedMotionEvent = translateMotionEventToCenter(
                    transformedMotionEvent,
                    centerCoordinates,
                )
            }
        }

        return transformedMotionEvent
    }

    fun setCenterCoordinates(centerCoordinates: Point) {
        this.centerCoordinates = centerCoordinates
    }

    // Gesture codes are the ones returned by GestureDetector.evaluate
    private fun handleGesture(gesture: Int): Boolean {
        // Code 5 goes to isPinchGestureIgnored, which returns false, so multi-pointer moves still
        // reach the children.
        return when (gesture) {
            GestureDetector.GESTURE_CANCELED -> onGestureCanceled()
            GestureDetector.DOUBLE_TAP -> onDoubleTap()
            GestureDetector.TWO_FINGER_TAP -> onTwoFingerTap()
            GestureDetector.PINCH_ZOOM_START -> onPinchZoomStart()
            GestureDetector.ACTION_POINTER_DOWN -> isPinchGestureIgnored()
            GestureDetector.ACTION_POINTER_UP -> onPinchZoomEnd()
            else -> false
        }
    }

    private fun createGestureDetector() {
        gestureDetector = GestureDetector()
    }

    /**
     * Handles an ongoing pinch zoom gesture.
     *
     * @return Always returns false.
     */
    private fun isPinchGestureIgnored(): Boolean = false

    /**
     * Override & return true if you want to enable all gesture detection for the outer class.
     *
     * @return Returns false by default.
     */
    internal open fun gestureDetectionEnabled(): Boolean = false

    /**
     * Override for your behavior when a double tap is detected. Returns false by default.
     */
    internal open fun onDoubleTap(): Boolean = false

    /**
     * Override for your custom behavior when a 2-finger tap is detected. Returns false
     * by default.
     */
    internal open fun onTwoFingerTap(): Boolean = false

    /**
     * Override for your custom behavior when a pinch zoom start event is detected.
     * Returns false by default.
     */
    internal open fun onPinchZoomStart(): Boolean = false

    /**
     * Override for your custom behavior when a pinch zoom end event is detected.
     * Returns false by default.
     */
    internal open fun onPinchZoomEnd(): Boolean = false

    /**
     * Override for your custom behavior when the gesture is canceled. Returns false by default.
     */
    internal open fun onGestureCanceled(): Boolean = false

    /**
     * Override this to signify that this gesture should be executed with the children.
     *
     * @return Returns true to stop subsequent handler(s) from executing.
     */
    internal open fun respondToAction(event: MotionEvent): Boolean = false

    companion object {

        /**
         * The codes are 2 for a double tap, 4 for a pinch start and 5 for a move with more than
         * one pointer.
         */
        internal fun shouldCenterGesture(gesture: Int): Boolean = gesture == GestureDetector.DOUBLE_TAP || gesture == GestureDetector.PINCH_ZOOM_START || gesture == GestureDetector.ACTION_POINTER_DOWN

        fun translateMotionEventToCenter(
            motionEvent: MotionEvent,
            centerCoordinates: Point?,
        ): MotionEvent {

            // Example: pointers at (100,200) and (300,400) average to (200,300). With the center
            // at (500,500), the event is offset by (300,200). offsetLocation moves the passed
            // event itself, and that same object is returned.
            val pointerCount = motionEvent.pointerCount
            var avgX = 0f
            var avgY = 0f
            for (i in 0 until pointerCount) {
                avgX += motionEvent.getX(i)
                avgY += motionEvent.getY(i)
            }
            // A MotionEvent always has at least one pointer, so this never divides by zero.
            avgX /= pointerCount.toFloat()
            avgY /= pointerCount.toFloat()

            // With no center set, the event is returned unchanged.
            if (centerCoordinates != null) {
                motionEvent.offsetLocation(centerCoordinates.x - avgX, centerCoordinates.y - avgY)
            }

            return motionEvent
        }
    }
}
