package com.zalnetia.iot.model;

import java.io.Serializable;

/**
 * A device linked to a device (DeviceModel "linked_devices"). Sent back as is through Gson.
 */
public class LinkedDeviceModel implements Serializable {

    private String name;
    private String manufacturer;
    private String model;

    public String getName() {
        return name;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }
}
