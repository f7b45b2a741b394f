// Stand-in for Google Play services maps: Web-Mercator projection of one camera state
// (256 px world at zoom 0, doubled per zoom level; the camera target sits at the map's centre).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.LatLng;

public final class Projection {
    static final double TILE = 256.0;
    private static final double MAX_LAT = 85.05112878;
    private final LatLng target;
    private final double scale;
    private final double centerX;
    private final double centerY;

    /**
     * Points are placed from the target, the zoom and the centre alone, so they do not follow the
     * camera's bearing or tilt, unlike the Maps SDK, whose Projection takes both into account.
     */
    Projection(LatLng target, float zoom, double centerX, double centerY) {
        this.target = target;
        this.scale = Math.pow(2.0, zoom);
        this.centerX = centerX;
        this.centerY = centerY;
    }

    public Point toScreenLocation(LatLng location) {
        double[] screen = toScreen(location);
        return new Point((int) Math.round(screen[0]), (int) Math.round(screen[1]));
    }

    public LatLng fromScreenLocation(Point point) {
        return fromScreen(point.x, point.y);
    }

    double[] toScreen(LatLng location) {
        double dx = worldX(location.longitude) - worldX(target.longitude);
        if (dx > TILE / 2) dx -= TILE;
        if (dx < -TILE / 2) dx += TILE;
        double dy = worldY(location.latitude) - worldY(target.latitude);
        return new double[]{centerX + dx * scale, centerY + dy * scale};
    }

    LatLng fromScreen(double x, double y) {
        return fromWorld(worldX(target.longitude) + (x - centerX) / scale,
                worldY(target.latitude) + (y - centerY) / scale);
    }

    static double worldX(double longitude) {
        return (longitude + 180.0) / 360.0 * TILE;
    }

    static double worldY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-MAX_LAT, Math.min(MAX_LAT, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * TILE;
    }

    static LatLng fromWorld(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y / TILE)))),
                x / TILE * 360.0 - 180.0);
    }
}
