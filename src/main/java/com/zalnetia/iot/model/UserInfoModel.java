package com.zalnetia.iot.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "user" object of /api/user/info. cloud_enabled and p2p_enabled must be JSON booleans.
 */
public class UserInfoModel implements Serializable {

    private String name;
    private String nickname;
    private String phone;
    private String email;
    @SerializedName("image")
    private String imagePath;
    @SerializedName("cloud_enabled")
    private boolean monitorEnabled;
    @SerializedName("p2p_enabled")
    private boolean accessEnabled;

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getImagePath() {
        return imagePath;
    }

    public boolean isMonitorEnabled() {
        return monitorEnabled;
    }

    public boolean isAccessEnabled() {
        return accessEnabled;
    }
}
