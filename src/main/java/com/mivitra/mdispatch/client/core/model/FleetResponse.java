/*
 * Holds a fleet's status as read from a JSON reply: a return code, a country code, and active,
 * password and map-switch flags. The class has getters but no setters, so the nested deserializer
 * is where these fields get their values.
 */
package com.mivitra.mdispatch.client.core.model;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mivitra.lib.library.util.DeviceUtils;

import java.io.Serializable;
import java.lang.reflect.Type;

public class FleetResponse implements Serializable {
    private int returnCode;
    private String country;
    private boolean isActive;
    private boolean password;
    private boolean switchMap;

    public int getReturnCode() {
        return returnCode;
    }

    public boolean isPassword() {
        return password;
    }

    public String getCountry() {
        return country;
    }

    public boolean isActive() {
        return isActive;
    }

    public boolean isSwitchMap() {
        return switchMap;
    }

    @Override
    public String toString() {
        // Only the return code appears in the text form, followed by a semicolon; for example, a
        // code of 200 prints as "200;".
        return returnCode + ";";
    }

    public static class FleetResponseTypeAdapter implements JsonDeserializer<FleetResponse> {

        @Override
        public FleetResponse deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            FleetResponse response = new FleetResponse();
            try {
                JsonObject jsonObject = json.getAsJsonObject();
                // Fields are filled one after another. If a key is missing or has the wrong type,
                // the exception stops the sequence, so earlier fields keep their parsed values and
                // later ones stay at their defaults of zero, null or false.
                response.returnCode = jsonObject.getAsJsonPrimitive("returnCode").getAsInt();
                JsonObject responseObject = jsonObject.getAsJsonObject("response");
                // The password flag is read from the "mDispatcher" key nested under "password"
                // inside the "response" object.
                response.password = responseObject.getAsJsonObject("password").getAsJsonPrimitive("mDispatcher").getAsBoolean();
                // The raw country string is passed through DeviceUtils.getCountryCode before it is
                // stored.
                response.country = DeviceUtils.getCountryCode(responseObject.getAsJsonPrimitive("country").getAsString());
                response.switchMap = responseObject.getAsJsonObject("generalSetting").get("switchMapProvider").getAsBoolean();
                response.isActive = responseObject.getAsJsonPrimitive("isActive").getAsBoolean();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The response object is returned even after a failure, so this method never returns
            // null.
            return response;
        }
    }
}
