/*
 * Wraps a single BookingLocation, which may be null, as a map-provider response.
 */
package com.mivitra.mapprovider.model

class SearchDetailResponse(var searchDetail: BookingLocation?) : MapProviderResponse()
