package com.zalnetia.iot.model;

import com.google.gson.annotations.SerializedName;

/**
 * The login reply. token, type and user_id come from the server; the other fields are filled in
 * by the app after login (user info and project list).
 */
public class LoginProfileModel {

    private String token;
    /**
     * "user_admin" for an administrator.
     */
    private String type;
    @SerializedName("user_id")
    private String userId;

    private String imagePath;
    private boolean monitorEnabled;
    private boolean accessEnabled;
    private boolean monitorExpire;
    private int monitorDeviceLimit;
    private int accessDeviceLimit;

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isMonitorEnabled() {
        return monitorEnabled;
    }

    public void setMonitorEnabled(boolean monitorEnabled) {
        this.monitorEnabled = monitorEnabled;
    }

    public boolean isAccessEnabled() {
        return accessEnabled;
    }

    public void setAccessEnabled(boolean accessEnabled) {
        this.accessEnabled = accessEnabled;
    }

    public boolean isMonitorExpire() {
        return monitorExpire;
    }

    public void setMonitorExpire(boolean monitorExpire) {
        this.monitorExpire = monitorExpire;
    }

    public int getMonitorDeviceLimit() {
        return monitorDeviceLimit;
    }

    public void setMonitorDeviceLimit(int monitorDeviceLimit) {
        this.monitorDeviceLimit = monitorDeviceLimit;
    }

    public int getAccessDeviceLimit() {
        return accessDeviceLimit;
    }

    public void setAccessDeviceLimit(int accessDeviceLimit) {
        this.accessDeviceLimit = accessDeviceLimit;
    }
}
