package com.zalnetia.iot.map;

/**
 * A map position in degrees.
 */
public class LatLngModel {

    private final float latitude;
    private final float longitude;

    public LatLngModel(float latitude, float longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public float getLongitude() {
        return longitude;
    }
}
