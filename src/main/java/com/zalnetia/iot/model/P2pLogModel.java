package com.zalnetia.iot.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One remote-access session ("logs" of /api/log/p2puse, DeviceModel "p2plog"). type and result
 * index R.array.connection_log_type / connection_log_result; status 1 means in use. Despite their
 * names the two times are in seconds.
 */
public class P2pLogModel implements Serializable {

    private String id;
    @SerializedName("device_id")
    private String deviceId;
    @SerializedName("user_name")
    private String userName;
    private int type;
    @SerializedName("start_time")
    private long startTimeMillis;
    @SerializedName("end_time")
    private long endTimeMillis;
    private int result;
    private int status;

    public String getId() {
        return id;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUserName() {
        return userName;
    }

    public int getType() {
        return type;
    }

    public long getStartTimeMillis() {
        return startTimeMillis;
    }

    public long getEndTimeMillis() {
        return endTimeMillis;
    }

    public int getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }
}
