/*
 * Register, unregister and post all go to a private inner Bus, so subscribers only see events
 * posted through this instance. Posts made off the main thread are queued on a main-looper
 * Handler, so delivery happens on the main thread.
 */
package com.mivitra.lib.library

import android.os.Handler
import android.os.Looper
import com.squareup.otto.Bus
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Otto Bus facilitates communication between components
 */
@Singleton
class BusProvider
/**
 * Register-safe Bus
 */
@Inject
constructor() : Bus() {
    private val innerBus: Bus
    private val mainHandler: Handler

    init {
        innerBus = Bus()
        mainHandler = Handler(Looper.getMainLooper())
    }

    override fun register(obj: Any) {
        innerBus.register(obj)
    }

    override fun unregister(obj: Any) {
        try {
            innerBus.unregister(obj)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        }

    }

    override fun post(event: Any) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            innerBus.post(event)
        } else {
            mainHandler.post(EventRunnable(event))
        }
    }

    private inner class EventRunnable internal constructor(internal val event: Any) : Runnable {

        override fun run() {
            innerBus.post(event)
        }
    }
}
