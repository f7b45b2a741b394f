/*
 * Records app events as JSON strings in a local ReportDB and later uploads the stored entries in
 * one batch. Callers must call register first: it opens the store, fixes the start time, stores
 * the upload URL, loads Constants, installs the crash handler and starts an upload of anything
 * already stored. Until then reportDB is null, so events passed to report are silently dropped.
 * report builds one entry with top-level app fields and a nested info object, then appends it
 * through addLog. submitStackTraces sends all stored values and deletes them only after a 200
 * reply.
 */
package com.mivitra.analytics

import android.annotation.SuppressLint
import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.google.gson.JsonArray
import com.mivitra.analytics.model.ReportDetails
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

@SuppressLint("CheckResult")
object ReportManager {

    private var reportDB: ReportDB? = null
    private var url: String? = null
    /**
     * Set only by the first register call, so later registrations keep the original value that
     * report writes as initTime.
     */
    private var startTime: Long = 0
    /**
     * Holds the current upload subscription so that repeated register calls can tell whether one
     * is still running.
     */
    private var submitDisposable: Disposable? = null

    /**
     * @param context  捕捉异常需要使用的上下文，不需要进来就赋值上即可，不会为空
     */
    @JvmStatic
    fun register(context: Context, urlString : String) {
        if (reportDB == null) reportDB = ReportDB.getInstance(context)
        if (startTime == 0L) startTime = System.currentTimeMillis()
        this.url = urlString
        Constants.loadFromContext(context)
        installExceptionHandler()
        // A new upload starts only when none was started or the last one is disposed, so repeated
        // register calls do not send the same rows in parallel.
        if (submitDisposable == null || submitDisposable?.isDisposed == true) submitStackTraces()
    }

    /**
     * Installs the crash handler once the app version and package are known.
     */
    private fun installExceptionHandler() {
        // Without both values the handler is not installed; a later register call retries once
        // Constants has them.
        if (TextUtils.isEmpty(Constants.APP_VERSION) || TextUtils.isEmpty(Constants.APP_PACKAGE)) return
        val currentHandler = Thread.getDefaultUncaughtExceptionHandler()
        // The type check stops repeated register calls from wrapping an ExceptionHandler inside
        // another one; any other existing handler is passed to the new one.
        if (currentHandler !is ExceptionHandler)
            Thread.setDefaultUncaughtExceptionHandler(ExceptionHandler(currentHandler))
    }

    private fun submitStackTraces() {
        val log = reportDB?.getLog()
        // An empty store or a missing URL means nothing is sent.
        if (log.isNullOrEmpty()) return
        val url = url ?: return
        val report = HttpURLConnectionBuilder.createApi(url, HttpURLConnectionBuilder.HttpReport::class.java)
        val jArray = JsonArray()
        // Only the values are sent, but the whole map read here is later passed to deleteRow, so
        // rows added during the upload are not part of that deletion.
        log.values.forEach {
            jArray.add(it)
        }
        submitDisposable = report.callReport(jArray)
            .subscribeOn(Schedulers.io())
            .subscribe(
                {
                    // A non-200 reply or an error leaves the rows in the store for the next
                    // upload; the error callback is empty, so failures are not reported.
                    if (it.code == 200) {
                        reportDB?.deleteRow(log)
                    }
                },
                {
                }
            )
    }

    /**
     * @param event  事件名称
     * @param info   事件内容
     */
    fun report(event : String, info: Any?){
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault())
        /*log call-stack of final exception*/
        var stackTrace: String? = null
        val log = JSONObject()
        var contentInfo = JSONObject()

        // A Throwable becomes its stack trace. A JSONObject is copied through toString, so the
        // puts below do not change the caller's object. A String is kept as the stack trace, while
        // any other value or null gives null. For example, report("crash", "boom") yields info
        // {stacktrace:"boom", osBuild, osVersion, initTime}.
        when (info) {
            is Throwable -> {
                stackTrace = Log.getStackTraceString(info)
            }
            is JSONObject -> {
                contentInfo = JSONObject(info.toString())
            }
            else -> {
                stackTrace = info as? String?
            }
        }

        // The stacktrace key is left out when there is no text, so a plain event carries only the
        // device fields.
        if (!TextUtils.isEmpty(stackTrace)) contentInfo.put(ReportDetails.STACK_TRACE, stackTrace)

        contentInfo.put(ReportDetails.OS_BUILD, Constants.ANDROID_BUILD)
        contentInfo.put(ReportDetails.OS_VERSION, Constants.ANDROID_VERSION)
        contentInfo.put(ReportDetails.INIT_TIME, df.format(Date(startTime)))

        log.put(ReportDetails.EVENT, event)
        log.put(ReportDetails.APP_VERSION, Constants.APP_VERSION_NAME)
        log.put(ReportDetails.FROM, Constants.APP_PACKAGE)
        log.put(ReportDetails.IME, Constants.IME)
        log.put(ReportDetails.TIME, df.format(Date()))
        log.put(ReportDetails.INFO, contentInfo)
        reportDB?.addLog(log.toString())
    }

}
