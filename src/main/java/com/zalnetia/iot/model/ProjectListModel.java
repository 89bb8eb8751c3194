/*
 * Holds a project's expiry state and its separate cloud and peer-to-peer device limits as read
 * from JSON.
 */
package com.zalnetia.iot.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ProjectListModel implements Serializable {

    /**
     * With no annotation, its JSON key is expireStatus, while the other fields use snake_case
     * keys.
     */
    private int expireStatus;
    /**
     * Kept as a raw long, and this class fixes no unit for it.
     */
    @SerializedName("expire_time")
    private long expireTime;
    /**
     * The cloud and peer-to-peer limits are separate counts that stay 0 when their keys are
     * absent.
     */
    @SerializedName("cloud_device_limit")
    private int cloudDeviceLimit;
    @SerializedName("p2p_device_limit")
    private int p2pDeviceLimit;

    public int getExpireStatus() {
        return expireStatus;
    }

    public void setExpireStatus(int expireStatus) {
        this.expireStatus = expireStatus;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public int getCloudDeviceLimit() {
        return cloudDeviceLimit;
    }

    public void setCloudDeviceLimit(int cloudDeviceLimit) {
        this.cloudDeviceLimit = cloudDeviceLimit;
    }

    public int getP2pDeviceLimit() {
        return p2pDeviceLimit;
    }

    public void setP2pDeviceLimit(int p2pDeviceLimit) {
        this.p2pDeviceLimit = p2pDeviceLimit;
    }
}
