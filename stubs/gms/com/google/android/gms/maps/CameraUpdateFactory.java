// Stand-in for Google Play services maps: builds camera changes (pixel scroll, zoom, target, fit bounds).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate scrollBy(float xPixel, float yPixel) {
        return new CameraUpdate(map -> map.setCamera(
                map.getProjection().fromScreen(map.centerX() + xPixel, map.centerY() + yPixel), map.zoom));
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(map -> map.setCamera(map.target, zoom));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(map -> map.setCamera(latLng, zoom));
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(map -> {
            double left = Projection.worldX(bounds.southwest.longitude);
            double right = Projection.worldX(bounds.northeast.longitude);
            if (right < left) right += Projection.TILE;
            double top = Projection.worldY(bounds.northeast.latitude);
            double bottom = Projection.worldY(bounds.southwest.latitude);
            double width = map.view.getWidth() - map.padding.left - map.padding.right - 2 * padding;
            double height = map.view.getHeight() - map.padding.top - map.padding.bottom - 2 * padding;
            // With no room left after padding the old zoom is kept; Play services throws
            // IllegalStateException when the map has not been laid out yet.
            float zoom = width > 0 && height > 0
                    ? (float) (Math.log(Math.min(width / (right - left), height / (bottom - top))) / Math.log(2))
                    : map.zoom;
            map.setCamera(Projection.fromWorld((left + right) / 2, (top + bottom) / 2), zoom);
        });
    }
}
