// Stand-in for the Maps SDK's OnMapReadyCallback (see model/LatLng.java).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
