package com.mivitra.mdispatch.client.core.event;

/**
 * Toolbar navigation icon: 1 = drawer icon, 0 = up arrow.
 */
public class ToolBarNavigationEvent {
    private int action;

    public ToolBarNavigationEvent(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }
}
