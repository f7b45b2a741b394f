/*
 * Pairs a fleet id with an integer value. RVSSetting matches these pairs by fleet id to tell
 * whether a fleet's value has changed between two snapshots.
 */
package com.mivitra.mdispatch.client.core.model;

import java.io.Serializable;

public class FleetRevision implements Serializable{
    private String fleetId;
    private int fleetInfo;

    public int getFleetInfo() {
        return fleetInfo;
    }

    public void setFleetInfo(int fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }
}
