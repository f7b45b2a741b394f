/*
 * One vehicle type in a nearby-vehicles response, built from short JSON keys by the nested
 * VehicleNearAdapter. An entry may name a parent type (key "gr"). VehicleDriverNear uses that to
 * build parent entries holding child lists, and it orders entries by no. The class is
 * Serializable, so the JSON array field is stored as text.
 */
package com.mivitra.mdispatch.client.core.model.vehicle;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;

public class VehicleNear implements Serializable {
    private String displayName;
    private String icon;
    private String icMap;
    private String is;
    private String vehicleType;
    private String parentVehicleType;
    /**
     * Null for deserialized entries. VehicleDriverNear fills it only on the parent entries it
     * builds.
     */
    private List<VehicleNear> child;
    /**
     * -1 marks that no order was given. VehicleDriverNear copies a child's value into a new parent
     * only while the parent still holds -1, and its comparator puts -1 entries first.
     */
    private int no = -1;
    private boolean isHourly;
    private boolean bNb;
    private boolean bLb;
    private boolean actualFare;
    private boolean isShowMap;
    private float ft;
    /**
     * Holds the "di" JSON array as text, since JsonArray is not Serializable; getDi parses it
     * again.
     */
    private String di;
    private boolean destRequired;
    private boolean showDestination;

    private int max = 0;
    private int min = 0;

    public VehicleNear() {

    }


    /**
     * Used by VehicleDriverNear both to build group parents and as an indexOf probe. Only
     * vehicleType is set; every other field keeps its default.
     */
    public VehicleNear(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public int getNo() {
        return no;
    }

    public void setNo(int no) {
        this.no = no;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIs() {
        return is;
    }

    public void setIs(String is) {
        this.is = is;
    }

    public String getIcMap() {
        return icMap;
    }

    public void setIcMap(String icMap) {
        this.icMap = icMap;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<VehicleNear> getChild() {
        return child;
    }

    public void setChild(List<VehicleNear> child) {
        this.child = child;
    }

    public String getParentVehicleType() {
        return parentVehicleType;
    }

    public void setParentVehicleType(String parentVehicleType) {
        this.parentVehicleType = parentVehicleType;
    }

    /**
     * True only for parents built by VehicleDriverNear's grouping, since deserialized entries
     * never get a child list.
     */
    public boolean isMulti() {
        return this.child != null && this.child.size() >= 1;
    }

    public boolean isActualFare() {
        return actualFare;
    }

    public void setActualFare(boolean actualFare) {
        this.actualFare = actualFare;
    }

    public boolean isHourly() {
        return isHourly;
    }

    public void setIsHourly(boolean hourly) {
        isHourly = hourly;
    }

    public boolean isBNb() {
        return bNb;
    }

    public void setBNb(boolean bNb) {
        this.bNb = bNb;
    }

    public boolean isbLb() {
        return bLb;
    }

    public void setBLb(boolean bLb) {
        this.bLb = bLb;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses vehicleType alone. This is what lets a probe that holds only a type name
        // be found with List.indexOf.
        return obj instanceof VehicleNear && vehicleType.equals(((VehicleNear) obj).getVehicleType());
    }

    public float getFt() {
        return ft;
    }

    public void setFt(float ft) {
        this.ft = ft;
    }

    /**
     * Parses the stored text on every call, so each call returns a new JsonArray and changes to it
     * are not kept.
     */
    public JsonArray getDi() {
        return di == null ? null : new JsonParser().parse(di).getAsJsonArray();
    }

    public void setDi(JsonArray di) {
        this.di = di == null ? null : di.toString();
    }

    public boolean isDestRequired() {
        return destRequired;
    }

    public void setDestRequired(boolean destRequired) {
        this.destRequired = destRequired;
    }

    public boolean isShowMap() {
        return isShowMap;
    }

    public void setShowMap(boolean showMap) {
        isShowMap = showMap;
    }

    public boolean isShowDestination() {
        return showDestination;
    }

    public void setShowDestination(boolean showDestination) {
        this.showDestination = showDestination;
    }

    /**
     * "ty" and "di" are read without a has check, so both must be present. Gson's get returns null
     * for a missing key, and the chained call then throws NullPointerException.
     */
    public static class VehicleNearAdapter implements JsonDeserializer<VehicleNear> {
        @Override
        public VehicleNear deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            VehicleNear vehicleNear = new VehicleNear();
            JsonObject jsonObject = json.getAsJsonObject();
            if (jsonObject.has("displayName")) {
                vehicleNear.setDisplayName(jsonObject.get("displayName").getAsString());
            }
            if (jsonObject.has("ic")) {
                vehicleNear.setIcon(jsonObject.get("ic").getAsString());
            }
            if (jsonObject.has("icmap")) {
                vehicleNear.setIcMap(jsonObject.get("icmap").getAsString());
            }
            // "is" is stored only when it is non-empty, so an empty string leaves the field null.
            if (jsonObject.has("is") && !TextUtils.isEmpty(jsonObject.get("is").getAsString())) {
                vehicleNear.setIs(jsonObject.get("is").getAsString());
            }
            vehicleNear.setVehicleType(jsonObject.get("ty").getAsString());
            if (jsonObject.has("gr")) {
                vehicleNear.setParentVehicleType(jsonObject.get("gr").getAsString());
            }
            if(jsonObject.has("no")) {
                // A missing "no" leaves the default of -1.
                vehicleNear.setNo(jsonObject.get("no").getAsInt());
            }
            if(jsonObject.has("ft")){
                vehicleNear.setFt(jsonObject.get("ft").getAsFloat());
            }
            // A boolean flag is true only when its key is present and holds true; otherwise it
            // stays false.
            vehicleNear.setIsHourly(jsonObject.has("hr") && jsonObject.get("hr").getAsBoolean());
            vehicleNear.setDestRequired(jsonObject.has("destRequired") && jsonObject.get("destRequired").getAsBoolean());
            vehicleNear.setActualFare(jsonObject.has("actualFare") && jsonObject.get("actualFare").getAsBoolean());
            vehicleNear.setShowMap(jsonObject.has("isShowMap") && jsonObject.get("isShowMap").getAsBoolean());
            vehicleNear.setDi(jsonObject.get("di").getAsJsonArray());

            vehicleNear.setBLb(jsonObject.has("bLb") && jsonObject.get("bLb").getAsBoolean());
            vehicleNear.setBNb(jsonObject.has("bNb") && jsonObject.get("bNb").getAsBoolean());
            vehicleNear.setShowDestination(jsonObject.has("showDestination") && jsonObject.get("showDestination").getAsBoolean());
            return vehicleNear;
        }
    }
}
