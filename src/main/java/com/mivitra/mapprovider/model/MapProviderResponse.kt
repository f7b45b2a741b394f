/*
 * Base response type carrying the status string that both deserializers copy from the JSON.
 */
package com.mivitra.mapprovider.model

import java.io.Serializable

open class MapProviderResponse : Serializable {
    var status: String? = null
}
