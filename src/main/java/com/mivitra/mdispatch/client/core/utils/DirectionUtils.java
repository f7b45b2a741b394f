/*
 * Decodes an encoded polyline string into LatLng points in order. An empty string gives an empty
 * list.
 */
package com.mivitra.mdispatch.client.core.utils;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class DirectionUtils {
	
	public static List<LatLng> decodePolyLineDirection(final String poly) {
	    int len = poly.length();
	    int index = 0;
	    List<LatLng> decoded = new ArrayList<LatLng>(len/2);
	    int lat = 0;
	    int lng = 0;

	    while (index < len) {
	        int b;
	        int shift = 0;
	        // starting at 1 offsets the extra "- 1" applied to each chunk
	        int result = 1;
	        do {
	            b = poly.charAt(index++) - 63 - 1;
	            result += b << shift;
	            shift += 5;
	        } while (b >= 0x1f);
	        // An odd result is a negative value: 3 decodes to ~1 = -2, and 4 decodes to 2. The
	        // decoded value is a delta added to the previous latitude.
	        lat += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

	        shift = 0;
	        result = 1;
	        do {
	            b = poly.charAt(index++) - 63 - 1;
	            result += b << shift;
	            shift += 5;
	        } while (b >= 0x1f);
	        lng += (result & 1) != 0 ? ~(result >> 1) : (result >> 1);

		    // Coordinates are integers in units of 1e-5 degrees. Input that ends inside a value
		    // makes charAt throw.
		    decoded.add(new LatLng(lat * 1e-5, lng * 1e-5));
	    }
	    return decoded;
	}
	
}
