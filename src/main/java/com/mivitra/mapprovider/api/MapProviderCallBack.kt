/*
 * Reports a map provider request's outcome as a parsed response, coded failure, network error or
 * rejected authentication.
 */
package com.mivitra.mapprovider.api

import com.mivitra.mapprovider.model.MapProviderResponse

interface MapProviderCallBack {

    fun onResponse(response: MapProviderResponse)
    fun onFailure(error: String)
    fun onNetworkError(throwable: Throwable)
    fun onAuthError()
}
