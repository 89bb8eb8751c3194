package com.zalnetia.iot.model;

import com.google.gson.annotations.SerializedName;

/**
 * One "logs" entry of /api/log/notification; time is in seconds.
 */
public class NotificationModel {

    @SerializedName("device_name")
    private String deviceName;
    private String msg;
    @SerializedName("dataitem_name")
    private String dataItemName;
    private String value;
    private long time;

    public String getDeviceName() {
        return deviceName;
    }

    public String getMsg() {
        return msg;
    }

    public String getDataItemName() {
        return dataItemName;
    }

    public String getValue() {
        return value;
    }

    public long getTime() {
        return time;
    }
}
