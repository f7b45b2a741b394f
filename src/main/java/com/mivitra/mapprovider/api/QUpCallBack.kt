/*
 * Turns RxJava results of a map provider call into calls on a MapProviderCallBack. onNext forwards
 * a response whose status is OK. onError sends HTTP 401 to onAuthError and any non-HTTP throwable
 * to onNetworkError. Any other non-OK status or HTTP error calls qUpImpl while isError is false.
 * When isError is true, it reports a coded failure string instead.
 */
package com.mivitra.mapprovider.api

import com.mivitra.mapprovider.model.MapProviderResponse

import io.reactivex.functions.Consumer

import java.util.HashMap

import retrofit2.HttpException

class QUpCallBack<T>(private val qUpImpl: () -> Unit, private val mapProviderCallBack: MapProviderCallBack, private var isError: Boolean) {

    var onNext: Consumer<T> = object : Consumer<T> {
        @Throws(Exception::class)
        override fun accept(res: T) {
            // The cast assumes every emitted item is a MapProviderResponse; any other type throws
            // ClassCastException here.
            val response = res as MapProviderResponse
            if (response.status == "OK") {
                mapProviderCallBack.onResponse(response)
            } else {
                if (!isError) {
                    qUpImpl()
                } else {
                    // Unmapped statuses fall back to 2007; for example, ZERO_RESULTS maps to 2001,
                    // so the failure string becomes "2001;1".
                    val errorCode = errorCodes()[response.status] ?: 2007
                    val error = String.format("%s;%s", errorCode, if(isError) "1" else "2") // second part: 1 = error mode, 2 = otherwise
                    mapProviderCallBack.onFailure(error)
                }
            }
        }
    }

    var onError: Consumer<Throwable> = object : Consumer<Throwable> {
        @Throws(Exception::class)
        override fun accept(throwable: Throwable) {
            if (throwable is HttpException) {
                if (throwable.code() == 401) {//unauthenticated error
                    mapProviderCallBack.onAuthError()
                } else {
                    if (!isError) {
                        qUpImpl()
                    } else {
                        // The HTTP status code itself is the code here, so a 500 response in this
                        // branch is reported as "500;1".
                        val error = String.format("%s;%s", throwable.code(), if(isError) "1" else "2") // second part: 1 = error mode, 2 = otherwise
                        mapProviderCallBack.onFailure(error)
                    }
                }
            } else {
                mapProviderCallBack.onNetworkError(throwable)
            }
        }
    }

    /**
     * Builds a fresh map on every call; a status outside these six keys has no entry, so the
     * lookup above returns null.
     */
    private fun errorCodes(): HashMap<String, Int> {
        val errorCodes = HashMap<String, Int>()
        errorCodes["ZERO_RESULTS"] = 2001
        errorCodes["OVER_QUERY_LIMIT"] = 2002
        errorCodes["REQUEST_DENIED"] = 2003
        errorCodes["INVALID_REQUEST"] = 2004
        errorCodes["UNKNOWN_ERROR"] = 2005
        errorCodes["USAGE_LIMIT_EXCEEDED"] = 2006
        return errorCodes
    }
}
