/*
 * Carries a socket request over the bus: the payload, the action name, an optional reply listener
 * and an integer mode. A constructor may leave any of these null or 0. Only the mode can change
 * after construction, through setMode.
 */
package com.mivitra.mdispatch.client.core.event;

import com.mivitra.mdispatch.client.core.interf.QUpListener;

/**
 * A request for QUpService: the socket action, its payload, the listener of its reply and the
 * mode DispatchActivity.callSocket dispatches on (0 = plain request).
 */
public class RequestEvent {
    private Object object;
    private String action;
    private QUpListener listener;
    private int mode;

    /**
     * Leaves every field null and the mode 0.
     */
    public RequestEvent() {
    }

    public RequestEvent(Object object, String action, QUpListener listener) {
        this.object = object;
        this.action = action;
        this.listener = listener;
    }

    public RequestEvent(Object object, QUpListener listener) {
        this(object, null, listener);
    }

    public RequestEvent(String action, QUpListener listener) {
        this(null, action, listener);
    }

    /**
     * The shared constructor leaves the mode 0, so it is set afterwards; the payload and listener
     * stay null.
     */
    public RequestEvent(String action, int mode) {
        this(null, action, null);
        this.mode = mode;
    }

    public RequestEvent(String action, int mode, QUpListener listener) {
        this(null, action, listener);
        this.mode = mode;
    }

    public Object getObject() {
        return object;
    }

    public String getAction() {
        return action;
    }

    public QUpListener getListener() {
        return listener;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
