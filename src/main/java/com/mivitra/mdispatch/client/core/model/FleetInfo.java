/*
 * Serializable holder of a fleet's name and phone number, exposed read-only through getters.
 */
package com.mivitra.mdispatch.client.core.model;

import java.io.Serializable;

public class FleetInfo implements Serializable {
    private String phone;
    private String name;

    public String getPhone() {
        return phone;
    }

    public String getName() {
        return name;
    }
}
