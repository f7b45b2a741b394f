package com.mivitra.mapprovider.utils

import android.util.Base64
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** Signs a request path and query with a URL-signing secret given in web-safe base64. */
class UrlSigner(keyString: String) {
    private val key = Base64.decode(keyString, Base64.URL_SAFE)

    /** The web-safe base64 HMAC-SHA1 of "path?query". */
    fun signRequest(path: String, query: String): String {
        val mac = Mac.getInstance("HmacSHA1")
        mac.init(SecretKeySpec(key, "HmacSHA1"))
        return Base64.encodeToString(mac.doFinal("$path?$query".toByteArray()), Base64.URL_SAFE or Base64.NO_WRAP)
    }
}
