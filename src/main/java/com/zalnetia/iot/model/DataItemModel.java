package com.zalnetia.iot.model;

import com.google.gson.annotations.SerializedName;

/**
 * A data item ("dataitems" items, "dataitem"). Values and limits stay strings. Serializable through
 * its base class.
 */
public class DataItemModel extends ComparatorDataModel {

    private String id;
    private String name;
    /**
     * Boolean, Bit, 16Bit-/32Bit-HEX, 32Bit-FLOAT, 16/32Bit-BCD, -UINT, -INT, Integer or a STRING
     * type.
     */
    private String type;
    private String value;
    /**
     * Null when absent: the value then has no decimal places.
     */
    @SerializedName("dot_position")
    private Integer dotPosition;
    @SerializedName("history_enable")
    private boolean historyEnable;
    @SerializedName("update_period")
    private int updatePeriod;
    @SerializedName("cloud_status")
    private int cloudStatus;
    @SerializedName("device_id")
    private String deviceId;
    private boolean alert;
    @SerializedName("min_value")
    private String minValue;
    @SerializedName("max_value")
    private String maxValue;
    /**
     * "RW" when the value may be written.
     */
    @SerializedName("read_type")
    private String readType;
    private boolean invalid;

    public String getId() {
        return id;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public Integer getDotPosition() {
        return dotPosition;
    }

    public boolean isHistoryEnable() {
        return historyEnable;
    }

    public int getUpdatePeriod() {
        return updatePeriod;
    }

    public int getCloudStatus() {
        return cloudStatus;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isAlert() {
        return alert;
    }

    public String getMinValue() {
        return minValue;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public String getReadType() {
        return readType;
    }

    public boolean isInvalid() {
        return invalid;
    }
}
