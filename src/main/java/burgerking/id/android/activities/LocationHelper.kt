/*
 * Handles location checks for an Activity: whether location permission is missing, whether the GPS
 * provider is on, and asking Play services to check high-accuracy location settings. When the
 * settings need changing, the system resolution dialog opens. requestLocationSettings builds one
 * GoogleApiClient and keeps it in apiClient, so later calls do nothing. The settings result and
 * connection failures go to companion functions, which receive the helper so they can reach its
 * context. The context must be an Activity, because both the constructor and handleSettingsResult
 * cast it.
 */
package burgerking.id.android.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Geocoder
import android.location.LocationManager
import android.os.Bundle
import android.widget.Toast

import androidx.core.content.ContextCompat

import app.util.PreferenceStore

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.ResultCallback
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsResult
import com.google.android.gms.location.LocationSettingsStatusCodes

import java.util.Locale

class LocationHelper(val context: Context) {
    /**
     * The cast throws ClassCastException at construction if the helper is given a non-Activity
     * context.
     */
    var fusedLocationClient: FusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context as Activity)
    private val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private var geocoder = Geocoder(context, Locale.getDefault())
    private val preferences = PreferenceStore(context)
    companion object {
        // Acts only on RESOLUTION_REQUIRED, and ignores every other status code. The resolution
        // dialog's outcome comes back to the Activity's onActivityResult with request code 1. If
        // sending the resolution intent fails, the exception is caught and no dialog appears.
        fun handleSettingsResult(
            helper: LocationHelper,
            locationSettingsResult: LocationSettingsResult
        ) {
            val status = locationSettingsResult.status
            when (status.statusCode) {
                LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                    try {
                        // Show the dialog by calling startResolutionForResult().
                        status.startResolutionForResult(helper.context as Activity, 1)
                    } catch (e: IntentSender.SendIntentException) { }
                }
            }
        }

        fun showConnectionError(
            helper: LocationHelper,
            connectionResult: ConnectionResult
        ) {
            // The toast text is fixed, whatever failure the ConnectionResult carries.
            Toast.makeText(helper.context, "Unable to connect to Google API", Toast.LENGTH_LONG).show()
        }
    }
    /**
     * Null until the first requestLocationSettings call, and never cleared after that, so the
     * settings check runs at most once per helper.
     */
    var apiClient: GoogleApiClient? = null

    // True when neither fine nor coarse location permission has been granted.
    fun lacksLocationPermission(): Boolean {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_DENIED
    }

    fun isGpsEnabled(): Boolean {
        // Only the GPS provider counts; network-based location being enabled still returns false.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    fun requestLocationSettings() {
        // Guards the whole block, so the client, the request and the callback are each set up only
        // once.
        if (apiClient == null) {
            apiClient = GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(object: GoogleApiClient.ConnectionCallbacks {
                    override fun onConnected(p0: Bundle?) {
                        apiClient!!.connect()
                    }
                    override fun onConnectionSuspended(p0: Int) {
                        apiClient!!.connect()
                    }
                })
                .addOnConnectionFailedListener { connectionResult ->
                    LocationHelper.showConnectionError(this, connectionResult)
                }
                .build()
            apiClient!!.connect()

            val locationRequest = LocationRequest.create()
            // High accuracy makes the check require settings that allow GPS-level location, not
            // just coarse location.
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY

            val settingsBuilder = LocationSettingsRequest.Builder()
            settingsBuilder.addLocationRequest(locationRequest)
            // setAlwaysShow(true) shows the dialog without the option to never ask again.
            settingsBuilder.setAlwaysShow(true)

            val result = LocationServices.SettingsApi.checkLocationSettings(apiClient!!, settingsBuilder.build())
            // The callback passes this helper along, so the resolution dialog is started from the
            // helper's own Activity.
            result.setResultCallback(ResultCallback<LocationSettingsResult> { settingsResult ->
                LocationHelper.handleSettingsResult(this, settingsResult)
            })
        }
    }

}
