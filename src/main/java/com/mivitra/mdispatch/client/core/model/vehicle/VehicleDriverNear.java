/*
 * Holds one nearby-drivers response: the drivers, currency and info parts stay raw JSON, while
 * vehicle types are kept as a flat list of VehicleNear entries. getVehicleType and
 * getVehicleTypeHourly turn that flat list into a two-level list. Entries naming a parent type are
 * gathered under a newly built parent entry, the others stay top-level, and both levels are sorted
 * by their no value. The lookup methods search the flat list instead. getVehicleType sorts that
 * stored list in place, which changes the order those lookups walk.
 */
package com.mivitra.mdispatch.client.core.model.vehicle;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.mivitra.mdispatch.library.util.IterableUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VehicleDriverNear implements Serializable {

    private JsonElement drivers;
    private JsonElement currency;
    private JsonElement info;

    private List<VehicleNear> vehicleType;
    private List<String> zoneIds;

    public JsonElement getDrivers() {
        return drivers;
    }

    public void setDrivers(JsonElement drivers) {
        this.drivers = drivers;
    }

    public JsonElement getCurrency() {
        return currency;
    }

    public List<VehicleNear> getVehicleType() {
        // Parent entries are rebuilt on every call, so grouping results are never shared between
        // calls. Sorting the stored list first means each group's children are met in ascending no
        // order.
        List<VehicleNear> bigSortList = new ArrayList<>();
        Collections.sort(vehicleType, new CustomComparator());
        for (VehicleNear child : vehicleType) {
            if (!TextUtils.isEmpty(child.getParentVehicleType())) {
                VehicleNear parent = new VehicleNear(child.getParentVehicleType());
                // indexOf uses VehicleNear.equals, which compares only vehicleType. A probe
                // holding just the parent name therefore finds an existing group, or a top-level
                // entry whose own type equals that name.
                int index = bigSortList.indexOf(parent);
                if (index > -1) {
                    if (bigSortList.get(index).getChild() == null) {
                        bigSortList.get(index).setChild(new ArrayList<>());
                    }
                    bigSortList.get(index).getChild().add(child);
                    // Every later child overwrites the group's icon and is. After the sort, the
                    // group ends up showing the child with the highest no.
                    bigSortList.get(index).setIcon(child.getIcon());
                    bigSortList.get(index).setIs(child.getIs());
                } else {
                    parent = new VehicleNear(child.getParentVehicleType());
                    parent.setChild(new ArrayList<>());
                    parent.getChild().add(child);
                    parent.setIcon(child.getIcon());
                    parent.setIs(child.getIs());
                    parent.setDisplayName(child.getParentVehicleType());
                    // A newly built entry always has no == -1, so this copies the first child's
                    // no. Because children arrive sorted, that is the group's lowest no. Example:
                    // children with no 3 and 5 under "gr" Taxi give the Taxi parent no 3.
                    if(parent.getNo() == -1){
                        parent.setNo(child.getNo());
                    }
                    bigSortList.add(parent);
                }
            } else {
                bigSortList.add(child);
            }
        }
        // Parents and ungrouped types are sorted together by no, and then each group's children
        // are sorted too.
        Collections.sort(bigSortList, new CustomComparator());
        for(VehicleNear parent : bigSortList){
            if(parent.getChild() != null) {
                Collections.sort(parent.getChild(), new CustomComparator());
            }
        }
        return bigSortList;
    }

    /**
     * Orders entries by ascending no using subtraction. Entries whose JSON had no "no" key keep -1
     * and so sort ahead of numbered ones.
     */
    public class CustomComparator implements Comparator<VehicleNear> {
        @Override
        public int compare(VehicleNear o1, VehicleNear o2) {
            return o1.getNo() - o2.getNo();
        }
    }

    public void setVehicleType(List<VehicleNear> vehicleType) {
        this.vehicleType = vehicleType;
    }

    /**
     * Groups the same way as getVehicleType, but only over hourly entries and without sorting the
     * stored list first. Children join groups in list order, so a parent's no comes from the first
     * hourly child met and its icon and is from the last.
     */
    public List<VehicleNear> getVehicleTypeHourly() {
        List<VehicleNear> bigSortList = new ArrayList<>();
        for (VehicleNear child : vehicleType) {
            if(child.isHourly()) {
                if (!TextUtils.isEmpty(child.getParentVehicleType())) {
                    VehicleNear parent = new VehicleNear(child.getParentVehicleType());
                    int index = bigSortList.indexOf(parent);
                    if (index > -1) {
                        if (bigSortList.get(index).getChild() == null) {
                            bigSortList.get(index).setChild(new ArrayList<>());
                        }
                        bigSortList.get(index).getChild().add(child);
                        bigSortList.get(index).setIcon(child.getIcon());
                        bigSortList.get(index).setIs(child.getIs());
                    } else {
                        parent = new VehicleNear(child.getParentVehicleType());
                        parent.setChild(new ArrayList<>());
                        parent.getChild().add(child);
                        parent.setIcon(child.getIcon());
                        parent.setIs(child.getIs());
                        parent.setDisplayName(child.getParentVehicleType());
                        if(parent.getNo() == -1){
                            parent.setNo(child.getNo());
                        }
                        bigSortList.add(parent);
                    }
                } else {
                    bigSortList.add(child);
                }
            }
        }
        Collections.sort(bigSortList, new CustomComparator());
        for(VehicleNear parent : bigSortList){
            if(parent.getChild() != null) {
                Collections.sort(parent.getChild(), new CustomComparator());
            }
        }
        return bigSortList;
    }

    public JsonElement getInfo() {
        return info;
    }

    public void setInfo(JsonElement info) {
        this.info = info;
    }


    /**
     * First looks for an entry whose own type matches. If none does, it takes the first entry
     * whose parent type matches, so a group name resolves to one member of that group. It returns
     * null when neither search matches.
     */
    public VehicleNear getVehicleNearByType(String type) {
        VehicleNear vehicleNear = getVehicle(this.vehicleType, type);
        if (vehicleNear == null) {
            vehicleNear = getVehicleTypeParent(this.vehicleType, type);
        }
        return vehicleNear;
    }

    /**
     * Same two-step search, with both steps limited to hourly entries.
     */
    public VehicleNear getVehicleNearByTypeHourly(String type) {
        VehicleNear vehicleNear = getVehicleHourly(this.vehicleType, type);
        if (vehicleNear == null) {
            vehicleNear = getVehicleTypeParentHourly(this.vehicleType, type);
        }
        return vehicleNear;
    }

    /**
     * The type must resolve through getVehicleNearByType, because the result is dereferenced
     * without a check. The URL is the matched entry's icMap.
     */
    public String getUrl(String vehicleType) {
        return getVehicleNearByType(vehicleType).getIcMap();
    }

    private VehicleNear getVehicle(List<VehicleNear> list, String type) {
        return IterableUtils.tryFind(list, near -> near.getVehicleType().equals(type)).orNull();
    }

    private VehicleNear getVehicleTypeParent(List<VehicleNear> list, String type) {
        return IterableUtils.tryFind(list, near -> near.getParentVehicleType() != null
                && near.getParentVehicleType().equals(type)).orNull();
    }

    private VehicleNear getVehicleHourly(List<VehicleNear> list, String type) {
        return IterableUtils.tryFind(list, near -> near.isHourly() && near.getVehicleType().equals(type)).orNull();
    }

    private VehicleNear getVehicleTypeParentHourly(List<VehicleNear> list, String type) {
        return IterableUtils.tryFind(list, near -> near.isHourly() && near.getParentVehicleType() != null
                && near.getParentVehicleType().equals(type)).orNull();
    }

    public List<String> getzoneIds() {
        return zoneIds;
    }
}
