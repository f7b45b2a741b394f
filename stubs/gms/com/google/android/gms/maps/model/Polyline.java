// Stand-in for Google Play services maps: a polyline on the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Color, width and points stay fixed here; the Maps SDK Polyline has setters for them.
 */
public final class Polyline {
    private final List<Polyline> owner;
    private final Runnable redraw;
    private final List<LatLng> points;
    private final int color;
    private final float width;

    public Polyline(PolylineOptions options, List<Polyline> owner, Runnable redraw) {
        this.owner = owner;
        this.redraw = redraw;
        points = new ArrayList<>(options.getPoints());
        color = options.color;
        width = options.width;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public void remove() {
        owner.remove(this);
        redraw.run();
    }
}
