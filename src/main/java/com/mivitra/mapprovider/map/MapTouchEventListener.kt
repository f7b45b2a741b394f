/*
 * Callbacks for a touch sequence on the map: down, each move with its MotionEvent, then up.
 */
package com.mivitra.mapprovider.map

import android.view.MotionEvent

interface MapTouchEventListener {
    fun onMapTouchDown()
    fun onMapTouchMove(motionEvent: MotionEvent)
    fun onMapTouchUp()
}
