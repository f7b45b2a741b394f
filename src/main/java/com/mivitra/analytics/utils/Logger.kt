package com.mivitra.analytics.utils

import android.util.Log
import com.mivitra.analytics.ReportManager

object Logger {

    var LEVEL = Log.INFO
    private var debugEnabled = false

    /* 注册相关 */

    @JvmStatic
    fun init(level: Int, debugEnabled: Boolean) {
        Logger.LEVEL = level
        Logger.debugEnabled = debugEnabled
    }

    /* 日志打印相关 */

    fun i(tag: String, event: String) {
        if (!debugEnabled) return
        i(tag, event, null)
    }

    @JvmStatic
    fun i(tag: String, event: String, info: Any?) {
        if (!debugEnabled) return
        Log.println(LEVEL, tag, event)
        printChunked(tag, info)
    }

    fun d(tag: String, event: String) {
        if (!debugEnabled) return
        d(tag, event, null)
    }

    @JvmStatic
    fun d(tag: String, event: String, info: Any?) {
        /*print when debug is on*/
        if (debugEnabled) {
            Log.println(LEVEL, tag, event)
            printChunked(tag, info)
        } else {
            reportEvent(tag, event, info)
        }
    }

    private fun reportEvent(tag: String, event: String, info: Any?) {
        info?.let {
            ReportManager.report(event, it)
        } ?: ReportManager.report("$tag-$event", null)
    }

    /**
     * Logcat truncates the tail of long strings
     * so we split the log call to avoid this.
     *
     * @param info the cache exception string
     */
    private fun printChunked(tag: String, info: Any?) {
        info ?: return
        val msg = if (info is Throwable) {
            Log.getStackTraceString(info)
        } else {
            info.toString()
        }

        // Split by line, then ensure each line can fit into Log's maximum length.
        var i = 0
        val length = msg.length
        while (i < length) {
            var newline = msg.indexOf('\n', i)
            newline = if (newline != -1) newline else length
            do {
                val end = Math.min(newline, i + 4000)
                Log.println(LEVEL, tag, msg.substring(i, end))
                i = end
            } while (i < newline)
            i++
        }
    }
}
