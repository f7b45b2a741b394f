/*
 * A mutable holder for one token string, set by the constructor and replaceable through the
 * setter.
 */
package com.mivitra.mdispatch.client.core.service.event;

public class TokenEvent  {

    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public TokenEvent(String token) {
        this.token = token;
    }
}
