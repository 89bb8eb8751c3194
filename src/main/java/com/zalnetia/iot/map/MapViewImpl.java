/*
 * Contract for a map that places markers and centers on coordinates, with ready and click
 * callbacks.
 */
package com.zalnetia.iot.map;

public interface MapViewImpl {
    void addMarker(String title, String snippet, double lat, double lng);

    void moveCamera(double lat, double lng);

    interface OnMapReadyCallback {
        void onMapReady();
    }

    interface OnMarkerClickCallback {
        void onMarkerClick(String deviceId);
    }
}
