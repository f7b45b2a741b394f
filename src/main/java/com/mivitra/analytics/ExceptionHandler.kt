/*
 * Reports each uncaught exception as a "crash" through ReportManager, then hands it to the wrapped
 * handler.
 */
package com.mivitra.analytics

class ExceptionHandler(private val mDefaultExceptionHandler: Thread.UncaughtExceptionHandler) : Thread.UncaughtExceptionHandler {
    override fun uncaughtException(thread: Thread, exception: Throwable) {
        ReportManager.report("crash", exception)
        mDefaultExceptionHandler.uncaughtException(thread, exception)
    }
}
