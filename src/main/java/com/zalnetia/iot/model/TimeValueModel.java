package com.zalnetia.iot.model;

/**
 * One value at one time; time is in seconds.
 */
public class TimeValueModel {

    private long time;
    private String value;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
