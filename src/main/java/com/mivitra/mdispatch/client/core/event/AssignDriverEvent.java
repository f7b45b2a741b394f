package com.mivitra.mdispatch.client.core.event;

import com.mivitra.mdispatch.client.core.model.Driver;

/**
 * The driver picked in the queue list for a booking.
 */
public class AssignDriverEvent {
    private Driver driver;

    public AssignDriverEvent(Driver driver) {
        this.driver = driver;
    }

    public Driver getDriver() {
        return driver;
    }
}
