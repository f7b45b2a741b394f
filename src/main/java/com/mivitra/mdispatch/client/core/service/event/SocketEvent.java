/*
 * Holds a status string plus either a data string or an integer action code. Each constructor sets
 * only the fields it takes and leaves the others at their defaults, so action is 0 and data is
 * null when not given.
 */
package com.mivitra.mdispatch.client.core.service.event;

public class SocketEvent  {

    public static final int ACTION_DUPLICATE_ACCOUNT    = 3;
    public static final int ACTION_FORCE_UPDATE_APP     = 7;

    public int action;
    public String status;
    public String data;

    public SocketEvent(String status) {
        this.status = status;
    }

    public SocketEvent(String status,String data) {
        this.status = status;
        this.data = data;
    }

    public SocketEvent(String status,int action) {
        this.status = status;
        this.action = action;
    }
}
