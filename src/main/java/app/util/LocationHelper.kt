/*
 * Gets a single current location for MapCallbacks, or a fallback point. The permission check runs
 * first: without both location permissions the callback gets onSelectionCancelled and no request
 * is made. With them, the fused location provider is asked for one high-accuracy fix. A fix is
 * stored as latitude and longitude in PreferenceStore and passed on as a LatLng; a null result or
 * a failure stores and passes 0.0, 0.0 instead.
 */
package app.util

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import androidx.core.content.ContextCompat
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.CancellationToken
import com.google.android.gms.tasks.CancellationTokenSource
import com.google.android.gms.tasks.OnTokenCanceledListener

object LocationHelper {
    @JvmField
    val LOCATION_PERMISSIONS = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * True only when both fine and coarse location are granted; either one alone gives false.
     */
    fun hasLocationPermission(context: Context): Boolean =
        ((ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_COARSE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED))

    /**
     * Overwrites any saved coordinates with 0.0 so that the stored values match the returned
     * fallback.
     */
    fun defaultLatLng(context: Context): LatLng {
        val store = PreferenceStore(context)
        store.putDouble(
            "latitude", 0.0
        )
        store.putDouble(
            "longitude", 0.0
        )

        return LatLng(0.0, 0.0)
    }

    /**
     * The provider can deliver a null location when it has no fix; that case falls back to
     * defaultLatLng.
     */
    fun onLocationResult(callback: MapCallbacks, context: Context, location: Location?) {
        location?.let {
            val store = PreferenceStore(context)
            store.putDouble(
                "latitude", it.latitude
            )
            store.putDouble(
                "longitude", it.longitude
            )
            callback.onLocationSelected(LatLng(it.latitude, it.longitude))
        } ?: kotlin.run {
            callback.onLocationSelected(defaultLatLng(context))
        }
    }

    /**
     * The exception is not inspected; every failure ends in the same fallback point.
     */
    fun onLocationFailure(callback: MapCallbacks, context: Context, exception: Exception) {
        callback.onLocationSelected(defaultLatLng(context))
    }

    fun requestLocation(context: Context, callback: MapCallbacks) {
        if (hasLocationPermission(context)) {
            LocationServices
                .getFusedLocationProviderClient(context)
                .getCurrentLocation(
                    LocationRequest.PRIORITY_HIGH_ACCURACY,
                    // a token that never reports cancellation
                    object : CancellationToken() {

                        // The listener is never kept or called; a token from a new, unrelated
                        // source is returned.
                        override fun onCanceledRequested(listener: OnTokenCanceledListener): CancellationToken {
                            return CancellationTokenSource().token
                        }

                        override fun isCancellationRequested(): Boolean = false
                    })
                .addOnSuccessListener {
                    onLocationResult(callback, context, it)
                }.addOnFailureListener {
                    onLocationFailure(callback, context, it)
                }
        } else {
            callback.onSelectionCancelled()
        }
    }
}
