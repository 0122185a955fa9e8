package app.util

import com.google.android.gms.maps.model.LatLng

/**
 * Receives the outcome of a location selection: either a chosen point or a cancellation.
 */
interface MapCallbacks {
    
    /**
     * Called when the user has selected a location
     * @param location the selected location
     */
    fun onLocationSelected(location: LatLng)

    /**
     * Called when the user has cancelled the selection
     */
    fun onSelectionCancelled()
}
