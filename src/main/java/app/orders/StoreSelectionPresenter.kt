/*
 * Finds nearby stores for a store-selection screen and prepares location services.
 * connectApiClient builds a GoogleApiClient once, connects it and checks high-accuracy location
 * settings, starting the resolution dialog from the hosting StoreSelectionActivity when the
 * settings must change. fetchNearbyStores sends the current coordinates to the stores/nearby
 * endpoint. NearbyStoresCallback turns each returned store into a list item carrying its
 * straight-line distance in meters from that location, and passes the list to the view.
 */
package app.orders

import android.content.Context
import android.content.IntentSender
import android.location.Location
import android.os.Bundle
import android.widget.Toast
import app.adapters.PreOrderStoreAdapter
import app.util.OrderingApi
import burgerking.id.android.activities.orders.StoreSelectionActivity
import com.androidnetworking.error.ANError
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.androidnetworking.interfaces.JSONObjectRequestListener
import org.json.JSONObject
import java.util.ArrayList

class StoreSelectionPresenter(val context: Context, val view: StoreSelectionView) {

    /**
     * Null until connectApiClient first runs; once set it stops a second build.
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
                    Toast.makeText(context, "Can't connect to get your location", Toast.LENGTH_LONG)
                        .show()
                }
                .build()

            apiClient!!.connect()

            // Show Turn on Location Dialog
            val builder = LocationRequest.create().let {
                it.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
                LocationSettingsRequest.Builder().addLocationRequest(it)
            }
            builder.setAlwaysShow(true)

            val checkLocationSettings = LocationServices.SettingsApi.checkLocationSettings(
                apiClient!!,
                builder.build()
            )
            checkLocationSettings.setResultCallback { settingsResult ->
                val status = settingsResult.status
                // Only RESOLUTION_REQUIRED is handled; other status codes, including success, do
                // nothing here.
                if (status.statusCode == LocationSettingsStatusCodes.RESOLUTION_REQUIRED) {
                    try {
                        val storeSelectionActivity = context as StoreSelectionActivity
                        // context must be a StoreSelectionActivity, and its requestCode lets that
                        // activity recognise the dialog's result.
                        status.startResolutionForResult(storeSelectionActivity, storeSelectionActivity.requestCode)
                    } catch (ignored: IntentSender.SendIntentException) {
                    }

                }
            }
        }
    }

    fun fetchNearbyStores(currentLocation: Location) {
        val body = JSONObject()
        // merchant is always 1; only the coordinates vary between calls.
        body.put("merchant", 1)
        body.put("latitude", currentLocation.latitude)
        body.put("longitude", currentLocation.longitude)

        OrderingApi.buildGetRequest(context, "stores/nearby", body)
            .getAsJSONObject(NearbyStoresCallback(currentLocation, this))
    }

    class NearbyStoresCallback(val currentLocation: Location, 
                                private val presenter: StoreSelectionPresenter) : JSONObjectRequestListener {
        override fun onError(error: ANError) {
            presenter.view.onSyncError(error)
        }

        override fun onResponse(response: JSONObject) {
            val stores = ArrayList<PreOrderStoreAdapter.StoreItem>()

            val nearbyStores = response.getJSONArray("stores")
            val size = nearbyStores.length()

            // Map Stores
            for (i in 0 until size) {
                // Each store must carry latitude, longitude, code and name; the org.json getters
                // throw on a missing key.
                val store = nearbyStores.getJSONObject(i)

                // Location
                val storeLocation = Location("StoreLocation")
                storeLocation.latitude = store.getDouble("latitude")
                storeLocation.longitude = store.getDouble("longitude")

                // Distance by meters
                val distance = currentLocation.distanceTo(storeLocation)

                // Add to list
                val storeItem = PreOrderStoreAdapter.StoreItem(
                    code = store.getString("code"),
                    name = store.getString("name"),
                    distance = distance)

                // Stores keep the server's order; no sorting by distance is done here.
                stores.add(storeItem)
            }

            // Notify View
            presenter.view.onSuccess(stores)
        }

    }

    interface StoreSelectionView {
        fun onSuccess(stores: ArrayList<PreOrderStoreAdapter.StoreItem>)
        fun onSyncError(error: ANError)
    }
}
