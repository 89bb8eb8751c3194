/*
 * Pairs one device with one data item in a single serializable holder; both start null and are set
 * independently.
 */
package com.zalnetia.iot.model;

import java.io.Serializable;

public class DeviceStatusModel implements Serializable {
    private DeviceModel device;
    private DataItemModel dataItem;

    public DataItemModel getDataItem() {
        return dataItem;
    }

    public void setDataItem(DataItemModel dataItem) {
        this.dataItem = dataItem;
    }

    public DeviceModel getDevice() {
        return device;
    }

    public void setDevice(DeviceModel device) {
        this.device = device;
    }
}
