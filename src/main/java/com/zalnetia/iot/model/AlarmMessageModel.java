/*
 * Holds one alarm record read from JSON: the data item name, start and end times, the values at
 * start and end, and a message.
 */
package com.zalnetia.iot.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * It has no setters, so its values come from field-based deserialization.
 */
public class AlarmMessageModel implements Serializable {

    @SerializedName("dataitem_name")
    private String name;
    @SerializedName("start_time")
    private long startTimeMillis;
    @SerializedName("end_time")
    private long endTimeMillis;
    /**
     * The start and end values are kept as strings, not numbers.
     */
    @SerializedName("start_value")
    private String startValue;
    @SerializedName("end_value")
    private String endValue;
    @SerializedName("msg")
    private String msg;

    public String getName() {
        return name;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    public String getStartValue() {
        return startValue;
    }

    public String getEndValue() {
        return endValue;
    }

    public String getMsg() {
        return msg;
    }
}
