package com.zalnetia.iot.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One "nlist" entry of a group: a device and the data item ids the group takes from it.
 */
public class GroupDeviceListModel implements Serializable {

    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("dataitems")
    private List<String> dataItems;

    public String getDeviceId() {
        return deviceId;
    }

    public List<String> getDataItems() {
        return dataItems;
    }
}
