/*
 * Acts as an OkHttp interceptor that turns each call into one JSON record and passes it to
 * Logger.d. The record holds the URL, the request body, the status code, the message, the elapsed
 * time and the response body. The response body is read from a buffered copy, so the caller still
 * gets the full stream. Network failures are recorded and then rethrown. Calls whose URL contains
 * "/socket.io/" are left out of the normal record, but still appear on failure or when the charset
 * cannot be decoded.
 */
package com.mivitra.analytics.utils

import android.util.Log
import java.io.EOFException
import java.nio.charset.Charset
import java.nio.charset.UnsupportedCharsetException
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.HttpHeaders
import okio.Buffer
import org.json.JSONObject

class HttpLogging : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var charset = Charset.forName("UTF-8")

        val request = chain.request()

        val detailLog = JSONObject()
        val api = request.url().toString()
        detailLog.put("api", api)
        // The event name depends only on the URL: any URL containing "/booking/accept" gives
        // "accept", and all others give "RestApi".
        val eventName =  if (api.contains("/booking/accept")) "accept" else "RestApi"

        val requestBody = request.body()
        if (requestBody != null) {
            val buffer = Buffer()
            requestBody.writeTo(buffer)
            val contentType = requestBody.contentType()
            val requestCharset = contentType?.charset(charset) ?: charset
            // The body is recorded only when it looks like text and parses as a JSON object;
            // arrays or form text throw and are skipped.
            if (isPrintable(buffer)) try {
                val body = buffer.readString(requestCharset)
                detailLog.put("body", JSONObject(body))
            } catch (e: Throwable) {

            }
        }

        val startNs = System.nanoTime()
        val response: Response
        try {
            response = chain.proceed(request)
        } catch (e: Throwable) {
            detailLog.put("stacktrace", Log.getStackTraceString(e))
            Logger.d("HttpLogging", eventName, detailLog)
            throw e
        }

        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
        detailLog.put("returnCode", response.code().toString())
        detailLog.put("msg", " " + response.message())
        detailLog.put("rpTime", "$tookMs ms")

        if (HttpHeaders.hasBody(response)) {
            var contentLength: Long
            val responseBody = response.body()!!
            contentLength = responseBody.contentLength()

            val source = responseBody.source()
            // This buffers the whole body without consuming it, so the stream handed back to the
            // caller is intact.
            source.request(Long.MAX_VALUE)
            val buffer = source.buffer()
            val contentType = responseBody.contentType()
            if (contentType != null) try {
                charset = contentType.charset(charset)
            } catch (e: UnsupportedCharsetException) {
                // Returns right away, so the socket.io filter below does not apply to this case.
                detailLog.put("stacktrace", "Couldn't decode the response body; charset is likely malformed.")
                Logger.d("HttpLogging", eventName, detailLog)
                return response
            }

            if (!isPrintable(buffer)) {
                // Binary bodies are noted only by their byte count.
                detailLog.put("response", "<-- END HTTP (binary ${buffer.size()}-byte body omitted)")
                if (!api.contains("/socket.io/")) Logger.d("HttpLogging", eventName, detailLog)
                return response
            }

            // An unknown length (-1) is still parsed, and only an empty body is skipped. clone()
            // reads a copy, so the buffered bytes stay for the caller.
            if (contentLength != 0L) try {
                detailLog.put("response", JSONObject(buffer.clone().readString(charset)))
            } catch (e: Throwable) {

            }
        }

        if (!api.contains("/socket.io/")) Logger.d("HttpLogging", eventName, detailLog)
        return response
    }

    private fun isPrintable(buffer: Buffer): Boolean {
        try {
            val prefix = Buffer()
            // At most the first 64 bytes and 16 code points are checked. For example,
            // "{\"a\":1}\n" passes because '\n' is a control character that is also whitespace. A
            // multibyte sequence cut off at byte 64 raises EOFException and counts as binary.
            val byteCount = if (buffer.size() < 64) buffer.size() else 64L
            buffer.copyTo(prefix, 0, byteCount)
            for (i in 0..15) {
                if (prefix.exhausted()) {
                    break
                }
                val codePoint = prefix.readUtf8CodePoint()
                if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                    return false
                }
            }
            return true
        } catch (e: EOFException) {
            return false // Truncated UTF-8 sequence.
        }
    }

}
