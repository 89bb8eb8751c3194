package com.zalnetia.iot.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A device type ("types" items, DeviceModel "type_info"). Either support object is null when its
 * key is absent.
 */
public class DeviceTypeModel implements Serializable {

    private int id;
    private String name;
    @SerializedName("iAccessSupport")
    private IAccessSupportModel accessSupport;
    /**
     * Only its support flag is read.
     */
    @SerializedName("iMonitorSupport")
    private IAccessSupportModel monitorSupport;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public IAccessSupportModel getAccessSupport() {
        return accessSupport;
    }

    public IAccessSupportModel getMonitorSupport() {
        return monitorSupport;
    }
}
