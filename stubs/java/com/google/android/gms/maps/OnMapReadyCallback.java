// Stand-in for Google Maps' OnMapReadyCallback (com.google.android.gms.maps); the real map needs the
// Google Play services app, which isn't here.
package com.google.android.gms.maps;

import androidx.annotation.NonNull;

public interface OnMapReadyCallback {
    void onMapReady(@NonNull GoogleMap googleMap);
}
