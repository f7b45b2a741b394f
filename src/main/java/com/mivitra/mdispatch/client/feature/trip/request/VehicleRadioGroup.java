package com.mivitra.mdispatch.client.feature.trip.request;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.mivitra.mdispatch.R;
import com.mivitra.mdispatch.client.core.model.vehicle.VehicleNear;

import java.util.ArrayList;
import java.util.List;

/**
 * Row of radios for the members of one vehicle group. One member is always checked; every tap,
 * also on the checked member, is reported to the listeners as a choice by the user.
 */
public class VehicleRadioGroup extends RadioGroup {

    public interface Listener {
        void onVehicleViewOptionChanged(String vehicleType, boolean byUser);
    }

    private final List<Listener> listeners = new ArrayList<>();
    private VehicleNear vehicleNear;

    public VehicleRadioGroup(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public void addListener(Listener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public VehicleNear getVehicleNear() {
        return vehicleNear;
    }

    /**
     * Rebuilds one radio per member and keeps the checked member if it is still listed, else
     * checks the first.
     */
    public void setVehicleNear(VehicleNear vehicleNear) {
        String checkedId = getChildCount() > 0 ? getVehicleId() : null;
        this.vehicleNear = vehicleNear;
        clearCheck();
        removeAllViews();
        if (vehicleNear.getChild() == null) return;
        int toCheck = View.NO_ID;
        for (VehicleNear child : vehicleNear.getChild()) {
            VehicleTypeRadio radio = (VehicleTypeRadio) inflate(getContext(), R.layout.vehicle_type_radio, null);
            radio.setVehicleId(child.getVehicleType());
            radio.setText(child.getDisplayName());
            radio.setListener(this::notifyOptionClick);
            addView(radio, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (toCheck == View.NO_ID || child.getVehicleType().equals(checkedId)) toCheck = radio.getId();
        }
        if (toCheck != View.NO_ID) check(toCheck);
    }

    /**
     * The checked member's type, or the group's own type when it has no members.
     */
    public String getVehicleId() {
        View checked = findViewById(getCheckedRadioButtonId());
        if (checked instanceof VehicleTypeRadio) return ((VehicleTypeRadio) checked).getVehicleId();
        return vehicleNear != null ? vehicleNear.getVehicleType() : null;
    }

    private void notifyOptionClick(String vehicleType) {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onVehicleViewOptionChanged(vehicleType, true);
        }
    }
}
