// Stand-in for Google Maps' GoogleMap: keeps the added markers and the camera, and draws them on the
// stand-in map view (MapCanvas). The real map needs the Google Play services app, which isn't here.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        @Nullable
        View getInfoWindow(@NonNull Marker marker);

        @Nullable
        View getInfoContents(@NonNull Marker marker);
    }

    public interface OnMarkerClickListener {
        /** true: the click is handled; false: the map also centres on the marker and opens its window. */
        boolean onMarkerClick(@NonNull Marker marker);
    }

    final List<Marker> markers = new ArrayList<>();
    LatLng cameraTarget = new LatLng(0, 0);
    float zoom = 2f;
    Marker infoWindowMarker;

    private final MapCanvas canvas;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;

    GoogleMap(MapCanvas canvas) {
        this.canvas = canvas;
        canvas.map = this;
    }

    public void setInfoWindowAdapter(@Nullable InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(@Nullable OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public Marker addMarker(@NonNull MarkerOptions options) {
        Marker marker = new Marker(options, this::showInfoWindow);
        markers.add(marker);
        canvas.invalidate();
        return marker;
    }

    /** Moves the camera at once; the stand-in doesn't animate. */
    public void animateCamera(@NonNull CameraUpdate update) {
        cameraTarget = update.target;
        zoom = update.zoom;
        canvas.requestLayout();
        canvas.invalidate();
    }

    private void showInfoWindow(Marker marker) {
        View view = null;
        if (infoWindowAdapter != null) {
            view = infoWindowAdapter.getInfoWindow(marker);
            if (view == null) view = infoWindowAdapter.getInfoContents(marker);
        }
        if (view == null) {
            TextView textView = new TextView(canvas.getContext());
            textView.setText(marker.getTitle());
            textView.setTextColor(Color.BLACK);
            textView.setBackgroundColor(Color.WHITE);
            view = textView;
        }
        infoWindowMarker = marker;
        canvas.setInfoWindow(view);
    }

    /** A tap on the map view: marker is the one tapped, or null for a tap away from every marker. */
    void onTap(@Nullable Marker marker) {
        if (marker == null) {
            infoWindowMarker = null;
            canvas.setInfoWindow(null);
            return;
        }
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) return;
        animateCamera(new CameraUpdate(marker.getPosition(), zoom));
        showInfoWindow(marker);
    }
}
