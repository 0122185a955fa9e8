/*
 * Turns a map coordinate into an address line for a view, and prepares location services for a
 * location-choosing screen. Reverse geocoding first uses any address
 * UserSessionHelper.getNearbyOrderAddress returns for the point, then the device Geocoder. It
 * falls back to an HTTP geocoding request when no Geocoder is present or when the Geocoder throws
 * an IOException. connectApiClient builds a GoogleApiClient once, connects it and asks for
 * high-accuracy location settings, starting the system resolution dialog through the hosting
 * activity when one is needed. Results reach the view only through ChooseLocationView callbacks.
 */
package app.location

import android.content.Context
import android.content.IntentSender
import android.location.Address
import android.location.Geocoder
import android.os.Bundle
import android.widget.Toast
import app.util.AppConstants
import app.util.UserSessionHelper
import burgerking.id.android.activities.orders.ChooseLocationActivity
import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.model.LatLng
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONObject
import java.io.IOException
import java.util.Locale

class ChooseLocationPresenter(val context: Context, val view: ChooseLocationView) {
    /**
     * The default locale is used, so address lines come back in the device's language setting.
     */
    private val geocoder: Geocoder = Geocoder(context, Locale.getDefault())

    fun reverseGeocode(latLng: LatLng) {
        val savedAddress = UserSessionHelper.getNearbyOrderAddress(context, latLng)
        if (savedAddress != null) {
            view.showAddress(savedAddress)
        } else {
            // When no Geocoder backend exists on the device, the online request is used instead.
            if (Geocoder.isPresent()) {
                try {
                    val results: MutableList<Address>? =
                        geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
                    if (results.isNullOrEmpty().not()) {
                        val address = results!![0]
                        view.showAddress(address.getAddressLine(0))
                    } else {
                        // A null or empty result list shows an empty string rather than going
                        // online.
                        view.showAddress("")
                    }
                } catch (e: IOException) {
                    // Only IOException leads to the online fallback; any other exception from
                    // getFromLocation propagates to the caller.
                    reverseGeocodeOnline(latLng)
                }
            } else {
                reverseGeocodeOnline(latLng)
            }
        }
    }

    fun reverseGeocodeOnline(latLng: LatLng) {
        // The request is asynchronous, so reverseGeocode returns before any online address
        // arrives.
        AndroidNetworking.get("https://maps.googleapis.com/maps/api/geocode/json?latlng=" + latLng.latitude + "," + latLng.longitude + "&sensor=true&key=" + AppConstants.googleApiKey)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onError(error: ANError) {
                    view.showError(error)
                }

                override fun onResponse(response: JSONObject) {
                    val results = response.getJSONArray("results")

                    // An empty results array is passed to onNoResults with the whole response so
                    // the view can inspect it; otherwise the first result's formatted_address is
                    // shown.
                    if (results.length() != 0) {
                        val address = results.getJSONObject(0).getString("formatted_address")
                        view.showAddress(address)
                    } else {
                        view.onNoResults(response)
                    }
                }
            })
    }

    /**
     * Null until connectApiClient first runs; it then stays non-null, so the client is built and
     * connected only once per presenter.
     */
    var apiClient: GoogleApiClient? = null
    fun connectApiClient() {
        if (apiClient == null) {

            apiClient = GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                    override fun onConnected(p0: Bundle?) {

                    }

                    override fun onConnectionSuspended(p0: Int) {
                        // After a suspension the same client is reconnected.
                        apiClient!!.connect()
                    }
                })
                .addOnConnectionFailedListener { connectionResult ->
                    Toast.makeText(context, "Google Api Doesn't Connected", Toast.LENGTH_LONG)
                        .show()
                }
                .build()

            // Connect
            apiClient!!.connect()

            // Show Turn on Location Dialog
            val builder = LocationRequest.create().let {
                it.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                LocationSettingsRequest.Builder().addLocationRequest(it)
            }
            // Marks location as required, which changes the wording of the settings dialog.
            builder.setAlwaysShow(true)

            val checkLocationSettings = LocationServices.SettingsApi.checkLocationSettings(
                apiClient!!,
                builder.build()
            )
            checkLocationSettings.setResultCallback { settingsResult ->
                val status = settingsResult.status
                // Only RESOLUTION_REQUIRED is acted on; satisfied or unavailable settings do
                // nothing here.
                if (status.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        val chooseActivity = context as ChooseLocationActivity
                        // context must be a ChooseLocationActivity, and its restartRequestCode
                        // lets that activity recognise the dialog's result.
                        status.startResolutionForResult(chooseActivity, chooseActivity.restartRequestCode)
                    } catch (ignored: IntentSender.SendIntentException) {
                    }

                }
            }
        }
    }

    interface ChooseLocationView {
        fun onNoResults(response: JSONObject)
        fun showAddress(address: String)
        fun showError(error: ANError)
    }
}
