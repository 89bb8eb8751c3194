/*
 * Shows devices as markers on a Google map inside a fragment and passes map events on to
 * listeners. Callers set the ready and click callbacks, then call init, which asks for the map
 * asynchronously. onMapReady stores the map, installs the custom info window and the click
 * listener, then fires the ready callback. Until then addMarker and moveCamera do nothing. Markers
 * are kept by coordinate so moveCamera can open the info window of the marker at its target point.
 */
package com.zalnetia.iot.map;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalnetia.iot.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;
import java.util.Map;

public class MapView extends SupportMapFragment implements com.google.android.gms.maps.OnMapReadyCallback, MapViewImpl {

    /**
     * Used only to inflate the info window layout; the no-argument constructor leaves it null.
     */
    private final Context context;
    private GoogleMap googleMap;
    private OnMapReadyCallback onMapReadyCallback;
    private OnMarkerClickCallback onMarkerClickCallback;
    /**
     * Keys are lat and lng joined by an underscore, e.g. 22.5 and 114.0 give "22.5_114.0"; a
     * second marker at the same point replaces the first entry.
     */
    private final Map<String, Marker> markerMap = new HashMap<>();

    public MapView(Context context) {
        this.context = context;
    }

    /**
     * The form the framework calls when it recreates the fragment with its activity. The activity
     * adds and sets up a new MapView then, so this copy is never made ready.
     */
    public MapView() {
        this(null);
    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        this.googleMap = googleMap;
        // A new map instance holds none of the old markers, so their stale handles are dropped.
        markerMap.clear();
        googleMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Nullable
            @Override
            public View getInfoWindow(@NonNull Marker marker) {
                // Returning a view here makes it the whole info window, so getInfoContents is not
                // consulted.
                View view = View.inflate(context, R.layout.view_location_icon, null);
                TextView textView = view.findViewById(R.id.textView);
                textView.setText(marker.getTitle());
                return view;
            }

            @Nullable
            @Override
            public View getInfoContents(@NonNull Marker marker) {
                return null;
            }
        });
//        Marker,返回 true表示点击marker不显示infowindow，false表示点击后显示infowindow
        googleMap.setOnMarkerClickListener(marker -> {
            // The snippet set in addMarker is what the listener receives as the device id.
            onMarkerClickCallback.onMarkerClick(marker.getSnippet());
            return false;
        });

        if (onMapReadyCallback != null) onMapReadyCallback.onMapReady();
    }

    @Override
    public void addMarker(String title, String snippet, double lat, double lng) {
        // Markers requested before the map is ready are not queued or replayed, so add them from
        // the ready callback.
        if (googleMap == null) return;
        Marker marker = googleMap.addMarker(new MarkerOptions()
                .title(title)
                .snippet(snippet)
                .position(new LatLng(lat, lng)));
        if (marker != null) {
            markerMap.put(lat + "_" + lng, marker);
        }
    }

    @Override
    public void moveCamera(double lat, double lng) {
        if (googleMap == null) return;
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 18.0f));
        // The lookup only hits when given the same doubles used in addMarker, since the key is
        // built from their string forms.
        Marker marker = markerMap.get(lat + "_" + lng);
        if (marker != null) {
            marker.showInfoWindow();
        }
    }

    public static void init(Context context) {
    }

    public void init() {
        // Set both callbacks before this, because onMapReady reads them when the map arrives.
        getMapAsync(this);
    }

    public void setOnMapReadyCallback(OnMapReadyCallback callback) {
        this.onMapReadyCallback = callback;
    }

    public void setOnMarkerClickCallback(OnMarkerClickCallback callback) {
        this.onMarkerClickCallback = callback;
    }
}
