/*
 * Pairs a BookingLocation with the search text tied to it.
 */
package com.mivitra.mapprovider.model

import java.io.Serializable

class Place3rdLocation : Serializable {
    var location: BookingLocation? = null
    var addressSearch: String? = null
}
