/*
 * Serializable driver with a name, phone, a time in milliseconds and an optional vehicle, turned
 * into display strings and matched against search text.
 */
package com.mivitra.mdispatch.client.core.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Locale;

public class Driver implements Serializable {
    private String userId;
    private String phone;
    private String firstName;
    private String lastName;
    private long time;
    private Vehicle vehicle;

    public String getName() {
        // Produces "first last/ phone"; a null part prints as "null".
        return String.format("%s %s/ %s", firstName, lastName, phone);
    }

    public String getFullName(){
        return String.format("%s %s", firstName, lastName);
    }

    public String getVehicleType() {
        // Null for a driver with no vehicle.
        return vehicle == null ? null : String.format("%s - %s", vehicle.getVehicleType(), vehicle.getPlateNumber());
    }

    public String getTime() {
        // Converts milliseconds to HH:MM and drops the seconds. For example, 5,430,000 ms is 5430
        // s, which gives hour 1 and minute 30, so "01:30". Hours do not wrap at 24.
        long second = time / 1000;
        long hour = second / 3600;
        long minute = (second % 3600) / 60;
        return String.format(Locale.US,"%02d:%02d", hour, minute);
    }

    public boolean contains(String s) {
        // The search text is not lower-cased here, so callers must pass it in lower case to match.
        // getName is never empty, so the name check always runs.
        return !TextUtils.isEmpty(getName()) && getName().toLowerCase().contains(s)
                || !TextUtils.isEmpty(getVehicleType()) && getVehicleType().toLowerCase().contains(s);
    }

    public String getUserId() {
        return userId;
    }

    public class Vehicle implements Serializable {


        private String plateNumber;
        private String vehicleType;

        public String getPlateNumber() {
            return plateNumber;
        }

        public String getVehicleType() {
            return vehicleType;
        }
    }

    @Override
    public boolean equals(Object object) {
        // Drivers are equal when their userIds match, whatever their other fields hold.
        return object instanceof Driver && userId.equals(((Driver)object).getUserId());
    }

}
