package com.zalnetia.iot.model;

import java.util.List;

/**
 * One "data" entry of /api/history/*: a series name and its values, times in seconds.
 */
public class HistoryModel {

    private String name;
    private List<TimeValueModel> values;

    public String getName() {
        return name;
    }

    public List<TimeValueModel> getValues() {
        return values;
    }
}
