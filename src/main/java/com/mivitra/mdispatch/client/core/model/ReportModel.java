/*
 * Holds one report row: completion time, total as a string, booking count and commission. The
 * nested deserializer turns the incoming JSON object back into text and parses it with a plain
 * Gson instance, which fills the fields by matching their names.
 */
package com.mivitra.mdispatch.client.core.model;

import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.lang.reflect.Type;

public class ReportModel implements Serializable {

    private String completedTime;
    private String total;
    private int totalBooking;
    private double totalCommission;

    /**
     * Leaves total and totalCommission at their defaults of null and 0.0.
     */
    public ReportModel(String completedTime, int totalBooking) {
        this.completedTime = completedTime;
        this.totalBooking = totalBooking;
    }

    /**
     * No-argument constructor, which Gson uses to create instances before it sets fields.
     */
    public ReportModel() {

    }

    public double getTotalCommission() {
        return totalCommission;
    }

    public void setTotalCommission(double totalCommission) {
        this.totalCommission = totalCommission;
    }

    public int getTotalBooking() {
        return totalBooking;
    }

    public void setTotalBooking(int totalBooking) {
        this.totalBooking = totalBooking;
    }

    public String getCompletedTime() {
        return completedTime;
    }

    public void setCompletedTime(String completedTime) {
        this.completedTime = completedTime;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public static class ReportModelTypeAdapter implements JsonDeserializer<ReportModel> {

        /**
         * Re-parses the object instead of calling context.deserialize. The new Gson has no adapter
         * registered for ReportModel, so this does not loop back into this method. For example,
         * {"totalBooking":5,"total":"12.50"} gives 5 bookings and a total of "12.50", and every
         * other field stays at its default.
         */
        @Override
        public ReportModel deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // getAsJsonObject throws when the element is not a JSON object, and unlike
            // FleetResponse's adapter, nothing here catches that exception.
            JsonObject jsonObject = json.getAsJsonObject();
            return new Gson().fromJson(jsonObject.toString(), ReportModel.class);
        }
    }
}
