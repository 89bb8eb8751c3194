package com.zalnetia.iot.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A history chart ("graphs" items). colors ("#RRGGBB") pairs with dataitems by index. The time
 * range (ms), the history flag and the loaded series are set by the app.
 */
public class HistoryChartModel {

    private String id;
    private String name;
    @SerializedName("y_unit")
    private String unit;
    @SerializedName("dataitems")
    private List<String> dataItems;
    private List<String> colors;

    private long startTime;
    private long endTime;
    private boolean historyEnable;
    private List<HistoryChartItemModel> items;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUnit() {
        return unit;
    }

    public List<String> getDataItems() {
        return dataItems;
    }

    public List<String> getColors() {
        return colors;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public boolean isHistoryEnable() {
        return historyEnable;
    }

    public void setHistoryEnable(boolean historyEnable) {
        this.historyEnable = historyEnable;
    }

    public List<HistoryChartItemModel> getItems() {
        return items;
    }

    public void setItems(List<HistoryChartItemModel> items) {
        this.items = items;
    }
}
