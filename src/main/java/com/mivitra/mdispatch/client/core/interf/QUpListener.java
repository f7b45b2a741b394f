/*
 * Callback for socket responses tagged by action, and for request network errors.
 */
package com.mivitra.mdispatch.client.core.interf;

public interface QUpListener {
    void onSocketResponse(String action, Object response);
    void onRequestNetworkError();
}
