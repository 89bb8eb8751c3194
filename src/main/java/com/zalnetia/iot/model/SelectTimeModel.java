package com.zalnetia.iot.model;

/**
 * A time range picked by the user, in ms.
 */
public class SelectTimeModel {

    private final long startTime;
    private final long endTime;

    public SelectTimeModel(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
