package com.mivitra.mdispatch.client.core.event;

import java.io.Serializable;

/**
 * Asks the main screen for a screen: 2 = new booking, 3 = my bookings.
 */
public class FragmentEvent implements Serializable {
    private int action;
    private boolean isHistory;

    public FragmentEvent(int action) {
        this.action = action;
    }

    public FragmentEvent(int action, boolean isHistory) {
        this.action = action;
        this.isHistory = isHistory;
    }

    public int getAction() {
        return action;
    }
}
