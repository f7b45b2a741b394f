/*
 * Holds the signed-in dispatcher's profile, fleet, settings and credentials as one serializable
 * object that Gson fills from the login reply and UserInfoDB stores. Before storing it,
 * QUpService.saveUser adds the password and, when the reply has none, the device token from the
 * authorise payload.
 */
package com.mivitra.mdispatch.client.core.model;

import java.io.Serializable;

/**
 * The signed-in dispatcher as the login reply and UserInfoDB carry it; dispatch and map are the
 * testing servers a login reply with code 14 names.
 */
public class UserInfo implements Serializable {
    private String userId;
    private String firstName;
    private String lastName;
    private String email;
    private String avatar;
    /**
     * saveUser overwrites whatever the reply had with the authorise payload's password, or with
     * null when the payload lacks one.
     */
    private String password;
    /**
     * saveUser keeps the reply's token and falls back to the payload's token only when this is
     * null.
     */
    private String deviceToken;
    private String fleetId;
    private String unitDistance;
    private String currencyISO;
    /**
     * The field is named phone while its accessors say PhoneFormat. Gson matches JSON keys to
     * field names, so the reply key read here is phone.
     */
    private PhoneFormat phone;
    private boolean editedProfile;
    /**
     * saveUser posts this object on the bus after each successful sign-in, so screens get the
     * dispatch settings.
     */
    private DispatchInfo dispatcherInfo;
    /**
     * dispatch and map have getters but no setters, so they get values only when the object is
     * built from JSON, as SignInResponse.get does.
     */
    private String dispatch;
    private String map;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public String getUnitDistance() {
        return unitDistance;
    }

    public void setUnitDistance(String unitDistance) {
        this.unitDistance = unitDistance;
    }

    public String getCurrencyISO() {
        return currencyISO;
    }

    public void setCurrencyISO(String currencyISO) {
        this.currencyISO = currencyISO;
    }

    public PhoneFormat getPhoneFormat() {
        return phone;
    }

    public void setPhoneFormat(PhoneFormat phone) {
        this.phone = phone;
    }

    public boolean isEditedProfile() {
        return editedProfile;
    }

    public void setEditedProfile(boolean editedProfile) {
        this.editedProfile = editedProfile;
    }

    public DispatchInfo getDispatcherInfo() {
        return dispatcherInfo;
    }

    public void setDispatcherInfo(DispatchInfo dispatcherInfo) {
        this.dispatcherInfo = dispatcherInfo;
    }

    public String getDispatch() {
        return dispatch;
    }

    public String getMap() {
        return map;
    }
}
