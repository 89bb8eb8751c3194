/*
 * Holds four capability flags: a general support flag plus viewer, data item and maintenance
 * support. All start false and change only through their setters, and no flag depends on another
 * here.
 */
package com.zalnetia.iot.model;

import java.io.Serializable;

public class IAccessSupportModel implements Serializable {

    /**
     * With no JSON name annotations, any mapping uses the Java field names.
     */
    private boolean support;
    private boolean supportViewer;
    private boolean supportDataItem;
    private boolean supportMaintenance;//维护

    public boolean isSupport() {
        return support;
    }

    public void setSupport(boolean support) {
        this.support = support;
    }

    public boolean isSupportDataItem() {
        return supportDataItem;
    }

    public void setSupportDataItem(boolean supportDataItem) {
        this.supportDataItem = supportDataItem;
    }

    public boolean isSupportViewer() {
        return supportViewer;
    }

    public void setSupportViewer(boolean supportViewer) {
        this.supportViewer = supportViewer;
    }

    public boolean isSupportMaintenance() {
        return supportMaintenance;
    }

    public void setSupportMaintenance(boolean supportMaintenance) {
        this.supportMaintenance = supportMaintenance;
    }
}
