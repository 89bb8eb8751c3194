package com.zalnetia.iot.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Versions and status texts of a device (DeviceModel "device_info").
 */
public class DeviceInfoModel implements Serializable {

    @SerializedName("OS_Ver")
    private String osVersion;
    @SerializedName("Env_Ver")
    private String envVersion;
    @SerializedName("FW_Ver")
    private String fwVersion;
    @SerializedName("CPU")
    private String cpu;
    @SerializedName("Memory")
    private String memory;
    @SerializedName("Storage_Internal")
    private String storageInternal;
    @SerializedName("Storage_SD")
    private String storageSD;
    @SerializedName("Storage_USB")
    private String storageUsb;

    public String getOsVersion() {
        return osVersion;
    }

    public String getEnvVersion() {
        return envVersion;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public String getCpu() {
        return cpu;
    }

    public String getMemory() {
        return memory;
    }

    public String getStorageInternal() {
        return storageInternal;
    }

    public String getStorageSD() {
        return storageSD;
    }

    public String getStorageUsb() {
        return storageUsb;
    }
}
