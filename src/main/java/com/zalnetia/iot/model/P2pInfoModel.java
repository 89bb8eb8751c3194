/*
 * Carries peer-to-peer details for one device, mapped from the JSON keys DID, status, LIDFunMask
 * and initial_string. Unlike the other models here, it is not Serializable.
 */
package com.zalnetia.iot.model;

import com.google.gson.annotations.SerializedName;

public class P2pInfoModel {

    @SerializedName("DID")
    private String deviceId;
    @SerializedName("status")
    private int p2pStatus;
    /**
     * Held as a raw int mask, and this class defines no meaning for its bits.
     */
    @SerializedName("LIDFunMask")
    private int lidFunMask;
    @SerializedName("initial_string")
    private String initialString;

    public String getInitialString() {
        return initialString;
    }

    public void setInitialString(String initialString) {
        this.initialString = initialString;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getLidFunMask() {
        return lidFunMask;
    }

    public void setLidFunMask(int lidFunMask) {
        this.lidFunMask = lidFunMask;
    }

    public int getP2pStatus() {
        return p2pStatus;
    }

    public void setP2pStatus(int p2pStatus) {
        this.p2pStatus = p2pStatus;
    }
}
