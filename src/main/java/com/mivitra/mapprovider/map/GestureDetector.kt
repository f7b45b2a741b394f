/*
 * Turns a stream of motion events into gesture codes, one per call to evaluate. Between calls it
 * keeps the latest time of each action type, the two-finger distances measured at pointer down and
 * at pointer up, and the time of the previous up. An up or a cancel closes the gesture and resets
 * this state, keeping only the up time for the next double-tap check.
 */
package com.mivitra.mapprovider.map

import android.util.SparseArray
import android.view.MotionEvent
import kotlin.math.abs

class GestureDetector() {

    private val eventTimes = SparseArray<Long>()
    private var lastUpTime: Long? = null
    private var lastPinchStartDistance = 0f
    private var lastPinchEndDistance = 0f

    fun evaluate(event: MotionEvent): Int {
        val actionMasked = event.actionMasked
        val activePointerCount = event.pointerCount
        // A later event of the same action overwrites the earlier one, so each action keeps only
        // its latest timestamp.
        eventTimes.put(actionMasked, System.currentTimeMillis())

        var gesture = NO_GESTURE

        when (actionMasked) {
            MotionEvent.ACTION_UP -> {
                val previousUpTime: Long = lastUpTime ?: 0

                val doubleTapThreshold = 150L

                if (eventTimes.get(
                        MotionEvent.ACTION_POINTER_DOWN,
                    ) == null || eventTimes.get(MotionEvent.ACTION_POINTER_UP) == null
                ) {
                    val downTime = eventTimes.get(MotionEvent.ACTION_DOWN)
                    // For example, a down at 1000 ms after an up at 900 ms gives 100, which is at
                    // most 150, so this is a double tap; with no earlier up the difference from 0
                    // is far above the threshold.
                    if (downTime - previousUpTime <= doubleTapThreshold) {
                        gesture = DOUBLE_TAP
                    }
                } else {
                    // With a pinch start of 200 px and an end of 205 px the change is 5, under 10,
                    // so the result is TWO_FINGER_TAP; an end of 260 px reports the end of the
                    // pinch instead.
                    gesture = if (abs(lastPinchEndDistance - lastPinchStartDistance) < MOVE_THRESHOLD) {
                        TWO_FINGER_TAP
                    } else {
                        ACTION_POINTER_UP
                    }
                }

                resetState()
            }
            MotionEvent.ACTION_MOVE -> gesture = if (activePointerCount > 1) ACTION_POINTER_DOWN else NO_GESTURE
            MotionEvent.ACTION_CANCEL -> {
                gesture = NO_GESTURE
                resetState()
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                lastPinchStartDistance = MathUtils.distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1))
                gesture = PINCH_ZOOM_START
            }
            MotionEvent.ACTION_POINTER_UP -> {
                lastPinchEndDistance = MathUtils.distance(event.getX(0), event.getY(0), event.getX(1), event.getY(1))
                gesture = NO_GESTURE
            }
            else -> gesture = NO_GESTURE
        }

        return gesture
    }

    private fun resetState() {
        // This is saved before the clear; after a cancel with no up recorded it becomes null, and
        // the next double-tap check compares against 0.
        lastUpTime = eventTimes.get(MotionEvent.ACTION_UP)
        eventTimes.clear()
        lastPinchStartDistance = 0f
        lastPinchEndDistance = 0f
    }

    companion object {

        internal const val GESTURE_CANCELED = 1

        private const val NO_GESTURE = 0

        internal const val ACTION_POINTER_DOWN = 5

        internal const val ACTION_POINTER_UP = 6

        internal const val DOUBLE_TAP = 2

        internal const val TWO_FINGER_TAP = 3

        internal const val PINCH_ZOOM_START = 4

        // Largest change in pixels of the two-finger distance that still counts as a two-finger tap
        private const val MOVE_THRESHOLD = 10f
    }
}
