package com.mivitra.mdispatch.client.core.event;

/**
 * The server's answer to a "cancel" sent without a reply listener.
 */
public class CancelResponseEvent {
    private Object object;

    public CancelResponseEvent(Object object) {
        this.object = object;
    }

    public Object getObject() {
        return object;
    }
}
