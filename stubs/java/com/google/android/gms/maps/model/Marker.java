// Stand-in for Google Maps' Marker: one marker on the stand-in map (see maps/GoogleMap.java).
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

public final class Marker {

    private final String title;
    private final String snippet;
    private final LatLng position;
    private final Consumer<Marker> infoWindowShower;

    /** Made by GoogleMap.addMarker; infoWindowShower opens this marker's window on that map. */
    public Marker(MarkerOptions options, Consumer<Marker> infoWindowShower) {
        this.title = options.title;
        this.snippet = options.snippet;
        this.position = options.position;
        this.infoWindowShower = infoWindowShower;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public LatLng getPosition() {
        return position;
    }

    public void showInfoWindow() {
        infoWindowShower.accept(this);
    }
}
