/*
 * Carries one driver position that QUpService posts on the bus when the socket's driverLocation
 * push arrives. The push handler fills userId, lat and lon.
 */
package com.mivitra.mdispatch.client.core.event;

/**
 * A subscribed driver's position pushed by the server.
 */
public class UpdateLocationEvent {
    private String userId;
    private double lat;
    private double lon;
    /**
     * Stays false unless a caller sets it, because the driverLocation handler does not set it.
     */
    private boolean focusDirection;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLon() {
        return lon;
    }

    public void setLon(double lon) {
        this.lon = lon;
    }

    public boolean isFocusDirection() {
        return focusDirection;
    }

    public void setFocusDirection(boolean focusDirection) {
        this.focusDirection = focusDirection;
    }
}
