package com.mivitra.mdispatch.client.core.network.response;

import com.google.gson.Gson;
import com.mivitra.mdispatch.client.core.model.UserInfo;

/**
 * A login reply and the user it carries.
 */
public class SignInResponse {
    private UserInfo info;

    /**
     * Parses the reply's JSON text.
     */
    public static SignInResponse get(Object json) {
        return new Gson().fromJson(json.toString(), SignInResponse.class);
    }

    public UserInfo getInfo() {
        return info;
    }
}
