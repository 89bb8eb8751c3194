package com.zalnetia.iot.model;

import java.util.List;

/**
 * One series of a history chart, built by the app: the data item, its name, its colour
 * ("#RRGGBB") and its values.
 */
public class HistoryChartItemModel {

    private String dataItemId;
    private String name;
    private String color;
    private List<TimeValueModel> values;

    public void setDataItemId(String dataItemId) {
        this.dataItemId = dataItemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public List<TimeValueModel> getValues() {
        return values;
    }

    public void setValues(List<TimeValueModel> values) {
        this.values = values;
    }
}
