/*
 * Holds one autocomplete suggestion: display text, an optional place id, and a location that only
 * code in this module can set.
 */
package com.mivitra.mapprovider.model

class PlaceAutocomplete(description: CharSequence) {
    var searchDetail: BookingLocation? = null
        internal set
    var description: CharSequence = description
    var placeId: CharSequence? = null
    constructor(placeId: CharSequence, description: CharSequence) : this(description) {
        this.placeId = placeId
    }

    override fun toString(): String {
        return description.toString()
    }
}
