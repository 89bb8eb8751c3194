package com.zalnetia.iot.eventbus;

/**
 * Posted when the monitor screen switches tabs; carries the new tab position.
 */
public class IMonitorTabEvent {

    private final int tab;

    public IMonitorTabEvent(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
