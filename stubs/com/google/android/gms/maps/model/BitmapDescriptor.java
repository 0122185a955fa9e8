// Stand-in for the Maps SDK's BitmapDescriptor (see LatLng.java): a marker's picture; the stand-in map draws none.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
