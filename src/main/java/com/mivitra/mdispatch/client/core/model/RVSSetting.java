/*
 * Holds a snapshot of setting revisions, made up of a version string, an integer for user info and
 * a list of per-fleet values. It compares two snapshots to decide whether anything has changed.
 */
package com.mivitra.mdispatch.client.core.model;

import java.io.Serializable;
import java.util.List;

public class RVSSetting implements Serializable {
    /**
     * Defaults to a fixed version string when none is set.
     */
    private String version = "4.6.3101";
    private List<FleetRevision> fleetInfo;
    private int userInfo;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public List<FleetRevision> getFleetInfo() {
        return fleetInfo;
    }

    public void setFleetInfo(List<FleetRevision> fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public int getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(int userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * Matches this object's entries against the given list by fleet id and reports a change only
     * when a shared id carries different values; an id found in just one list is ignored. For
     * example, [A=3] against [A=4, B=1] gives true, while [A=3] against [B=1] gives false.
     */
    private boolean isFleetInfoChanged(List<FleetRevision> fleetInfos) {
        for (FleetRevision inf : fleetInfo) {
            for (FleetRevision newInf : fleetInfos) {
                if (inf.getFleetId().equals(newInf.getFleetId())) {
                    if (inf.getFleetInfo() != newInf.getFleetInfo()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks the version first, then the user info, then the fleets, and stops at the first
     * difference. The fleet check walks the other object's list against this one.
     */
    public boolean isChanged(RVSSetting rvsSetting) {
        return !rvsSetting.getVersion().equals(this.version) || rvsSetting.getUserInfo() != this.userInfo ||
                rvsSetting.isFleetInfoChanged(this.fleetInfo);
    }
}
