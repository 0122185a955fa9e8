/*
 * Shows a store locator: a map with pins for the nearest outlets, and a searchable list of areas
 * read from the Store records cached in Realm. onCreate sets up both lists, asks for the map
 * asynchronously and refreshes the cache from the API when no fetch time is saved or the cooldown
 * check passes. Once the map is ready, the code reads the last known location or asks the user to
 * turn on location settings. The permission and settings results both lead back to
 * requestLocation. A known position feeds showNearbyOutlets, which pins active stores within 5000
 * m, and tapping a pin opens OutletDetailActivity with that store's id. currentLatLng lets a later
 * successful fetch redraw the nearby outlets.
 */
package burgerking.id.android.activities.outlets

import android.Manifest
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import burgerking.id.android.R
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.models.Store

import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions

import io.realm.Case
import io.realm.Realm
import io.realm.RealmResults

import app.ids.ResourceIds
import app.adapters.OutletSearchAdapter
import adapters.NearestOutletAdapter
import app.util.ParticipationHelper
import app.util.AppUtils
import app.util.BaseApiRequest

import org.json.JSONObject

class OutletActivity : AppCompatActivity(), OnMapReadyCallback {
    // Caches view lookups by id
    private val viewCache = mutableMapOf<Int, View?>()
    /**
     * Returns the cached view, or looks it up and caches it. A null lookup is not cached, so a
     * later call tries again. The cast is unchecked, so the caller must pass an id whose view
     * really is a T.
     */
    private fun <T : View> findViewCached(id: Int): T {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view as T
    }

    /**
     * Assigned only in onMapReady. requestLocation, moveCameraTo and showNearbyOutlets all use it,
     * so they must run after the map is ready. fetchStores only reaches showNearbyOutlets once
     * currentLatLng is set, which itself happens only after the map is ready.
     */
    lateinit var googleMap: GoogleMap
    /**
     * Matched in onActivityResult to recognise the result of the location settings dialog.
     */
    private val locationSettingsRequestCode = 101
    /**
     * Holds the last known position. fetchStores reads it after a refresh to rebuild the nearby
     * list.
     */
    var currentLatLng: LatLng? = null
    /**
     * Built on the first call to setupLocationSettings. Because it is then non-null, later calls
     * skip the whole settings check.
     */
    private var googleApiClient: GoogleApiClient? = null
    lateinit var locationProviderClient: FusedLocationProviderClient
    lateinit var loadingDialog: LoadingDialog
    /**
     * Holds one Store per distinct area. fetchStores checks its size to decide whether to show the
     * loading dialog, and the search watcher replaces it.
     */
    lateinit var outletByArea : RealmResults<Store>
    lateinit var locationManager: LocationManager
    private fun requestLocation() {
        // Permission is requested only when neither fine nor coarse location is granted, so either
        // grant is enough to read the location.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ), 1
            )
        } else {
            // A null last location goes to the location settings check, as when GPS is off,
            // rather than reading again at once.
            locationProviderClient.lastLocation.addOnSuccessListener {
                if (it != null) {
                    googleMap.setMyLocationEnabled(true)
                    currentLatLng = LatLng(it.latitude, it.longitude)
                    moveCameraTo(currentLatLng!!)
                    showNearbyOutlets(it.latitude, it.longitude)
                } else {
                    setupLocationSettings()
                }
            }
        }
    }
    /**
     * Only an enabled GPS provider leads straight to reading the location. If only network
     * location is on, the user is sent to the settings prompt.
     */
    override fun onMapReady(map: GoogleMap) {
        googleMap = map
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            requestLocation()
        } else {
            setupLocationSettings()
        }
        googleMap.setOnMarkerClickListener {
            // The tag is the store id set in showNearbyOutlets. Returning false keeps the map's
            // default marker-click behaviour after the detail screen is started.
            val markerId = it.tag as Int
            startActivity(Intent(this@OutletActivity, OutletDetailActivity::class.java)
                .putExtra("id", markerId))
            false
        }

    }
    /**
     * Connects a GoogleApiClient and checks whether high-accuracy location is available. Only
     * RESOLUTION_REQUIRED is acted on: it shows the system dialog, whose answer arrives in
     * onActivityResult. Any other status code causes no action.
     */
    private fun setupLocationSettings() {
        if (googleApiClient == null) {
            googleApiClient = GoogleApiClient.Builder(this)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(object : GoogleApiClient.ConnectionCallbacks {
                        override fun onConnected(bundle: Bundle?) {

                        }

                        // Reconnects so the pending settings check can still deliver its result.
                        override fun onConnectionSuspended(i: Int) {
                            googleApiClient!!.connect()
                        }

                    })
                    .addOnConnectionFailedListener { connectionResult ->
                        Toast.makeText(
                            this@OutletActivity, "Google Api Doesn't Connected",
                            Toast.LENGTH_LONG
                        ).show()
                    }.build()
            googleApiClient!!.connect()
            val locationRequest = LocationRequest.create()
            locationRequest.priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            val locationBuilder = LocationSettingsRequest.Builder()
                    .addLocationRequest(locationRequest)
            locationBuilder.setAlwaysShow(true)
            // Issued straight after connect(); the outcome arrives through the result callback.
            val result = LocationServices.SettingsApi.checkLocationSettings(googleApiClient!!, locationBuilder.build())
            result.setResultCallback { result ->
                val status = result.status
                when (status.statusCode) {
                    LocationSettingsStatusCodes.RESOLUTION_REQUIRED -> {
                        try {
                            status.startResolutionForResult(
                                this@OutletActivity,
                                locationSettingsRequestCode
                            )

                        } catch (e: IntentSender.SendIntentException) {

                        }

                    }
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs only when the user accepted the settings dialog, and then reads the last location
        // again.
        if ((requestCode == locationSettingsRequestCode) && (resultCode == RESULT_OK)){
            requestLocation()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_outlet)
        loadingDialog = LoadingDialog(this@OutletActivity)
        findViewCached<RecyclerView>(ResourceIds.recyclerViewNearest).isNestedScrollingEnabled = false
        findViewCached<RecyclerView>(ResourceIds.recyclerViewNearest).layoutManager = LinearLayoutManager(this)
        findViewCached<RecyclerView>(ResourceIds.recyclerView).isNestedScrollingEnabled = false
        findViewCached<RecyclerView>(ResourceIds.recyclerView).layoutManager =
            LinearLayoutManager(this@OutletActivity)
        locationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this@OutletActivity)

        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        // distinct plus sort gives one row per area in alphabetical order. The adapter receives
        // this live result, so notifyDataSetChanged after a fetch shows the new rows.
        outletByArea = Realm.getDefaultInstance().where(Store::class.java).distinct("area").findAll().sort("area")
        findViewCached<RecyclerView>(ResourceIds.recyclerView).adapter = OutletSearchAdapter(this@OutletActivity, outletByArea)
        // Fetch stores when they were never fetched or the cached data has expired
        if ((ParticipationHelper.getSavedTimestamp(this, "outlet") == 0L) or ParticipationHelper.isCooldownElapsed(
                this, "outlet",
                300
            )
        ) {
            fetchStores()
        }

        // A pull to refresh fetches again whatever the cooldown says.
        findViewCached<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).setOnRefreshListener {
            findViewCached<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = true
            fetchStores()
        }

        findViewCached<EditText>(ResourceIds.searchEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(text: CharSequence, start: Int, before: Int, count: Int) {
                // With up to two characters, the full area list is shown; for example, "ja" lists
                // every area while "jak" filters. Filtered results match the area or the store
                // name, ignoring case, and are not sorted. The adapter is rebuilt with the query
                // text each time.
                if (text.isEmpty() || text.length <= 2) {
                    outletByArea = Realm.getDefaultInstance().where(Store::class.java).distinct("area").findAll().sort("area")
                } else {
                    outletByArea = Realm.getDefaultInstance().where(Store::class.java)
                        .distinct("area")
                        .contains("area", text.toString(), Case.INSENSITIVE)
                        .or()
                        .contains("name", text.toString(), Case.INSENSITIVE)
                        .findAll()
                }
                findViewCached<RecyclerView>(ResourceIds.recyclerView).adapter = OutletSearchAdapter(
                    this@OutletActivity,
                    outletByArea, text.toString()
                )
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // Touching the search box hides the map and nearest sections and swaps the search icon for
        // the close icon. Returning false lets the EditText still take focus.
        findViewCached<EditText>(ResourceIds.searchEditText).setOnTouchListener { _, _ ->
            findViewCached<LinearLayout>(ResourceIds.mapLayout).setVisibility(View.GONE)
            findViewCached<LinearLayout>(ResourceIds.nearestLayout).setVisibility(View.GONE)
            findViewCached<ImageView>(ResourceIds.iconSearch).setVisibility(View.GONE)
            findViewCached<ImageView>(ResourceIds.iconClose).setVisibility(View.VISIBLE)
            false
        }

        // Restores the map and nearest sections. Clearing the text fires onTextChanged, which
        // resets the list to all areas.
        findViewCached<RelativeLayout>(ResourceIds.iconLayout).setOnClickListener {
            findViewCached<LinearLayout>(ResourceIds.mapLayout).setVisibility(View.VISIBLE)
            findViewCached<LinearLayout>(ResourceIds.nearestLayout).setVisibility(View.VISIBLE)
            findViewCached<ImageView>(ResourceIds.iconSearch).setVisibility(View.VISIBLE)
            findViewCached<ImageView>(ResourceIds.iconClose).setVisibility(View.GONE)
            findViewCached<EditText>(ResourceIds.searchEditText).setText("")
            AppUtils.hideKeyboard(findViewCached<EditText>(ResourceIds.searchEditText))

        }

    }

    override fun onDestroy() {
        // Dismisses the dialog before the window goes away, since a fetch may still be showing it.
        loadingDialog.dismissSafely()
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // grantResults can be empty when the request is interrupted. Only the first entry, fine
        // location, is checked here.
        val hasResults = grantResults.isEmpty().not()
        if (hasResults && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocation()
        }
    }

    /**
     * clear() removes every existing marker before the camera moves to zoom level 10 over the
     * position.
     */
    private fun moveCameraTo(location: LatLng) {
        googleMap.clear()
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(location, 10f)
        googleMap.animateCamera(cameraUpdate)
    }

    private fun fetchStores() {
        // The blocking dialog appears only when no areas are cached yet. Otherwise the refresh
        // happens behind the current list.
        if (outletByArea.size == 0){
            loadingDialog.show()
        }

        val params = JSONObject()
        params.put("include_store_hours", "True")
        // GET request for the stores, with store hours included.
        BaseApiRequest.buildGetRequest(this@OutletActivity, "merchants/1/stores", params).getAsJSONObject(object : JSONObjectRequestListener {
            override fun onError(anError: ANError) {
                BaseApiRequest.handleError(this@OutletActivity, anError)
                loadingDialog.dismissSafely()
                findViewCached<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = false
            }

            override fun onResponse(response: JSONObject) {
                loadingDialog.dismissSafely()
                val realm = Realm.getDefaultInstance()
                // Stores are written and the fetch time is saved in one transaction. The time is
                // saved only on success, so a failed fetch is retried the next time onCreate runs.
                realm.executeTransaction {
                    Store.storesFromJson(realm, response.getJSONArray("stores"))
                    ParticipationHelper.saveCurrentTimestamp(this@OutletActivity, "outlet")
                }
                findViewCached<SwipeRefreshLayout>(ResourceIds.swipeRefreshLayout).isRefreshing = false
                // The existing adapter holds live Realm results, so notifying it is enough to show
                // the new data.
                findViewCached<RecyclerView>(ResourceIds.recyclerView).adapter?.notifyDataSetChanged()
                // Rebuilds the nearby list and pins from the fresh data when a position is already
                // known.
                if (currentLatLng != null) showNearbyOutlets(currentLatLng!!.latitude, currentLatLng!!.longitude)
            }
        })
    }

    /**
     * Measures, in metres with Location.distanceTo, the distance from the given point to every
     * active store that has coordinates. A store at 3200 m is kept and one at 5400 m is dropped.
     * The closest five then get pins, and the same five fill the nearest list.
     */
    private fun showNearbyOutlets(lat: Double, lng: Double) {
        val activeStores = Store.getActiveStores()
        val maxDistance = 5000.0f

        val storeListNearby = mutableSetOf<NearestOutletAdapter.OutletDistance>()

        val currentLocation = Location("CurrentLocation")
        currentLocation.latitude = lat
        currentLocation.longitude = lng

        activeStores.forEach { store ->
            if (store.getLatitude() != null && store.getLongitude() != null) {
                val storeLocation = Location("OutletLocation")
                storeLocation.latitude = store.getLatitude()!!
                storeLocation.longitude = store.getLongitude()!!

                val distance = currentLocation.distanceTo(storeLocation)
                if (distance <= maxDistance) {
                    storeListNearby.add(NearestOutletAdapter.OutletDistance(store, distance))
                }
            }
        }

        // The five closest outlets within range
        val nearestStoreList = storeListNearby.sortedWith(OutletDistanceComparator()).take(5)

        val storeListNearbyFinal = ArrayList<NearestOutletAdapter.OutletDistance>()
        for (storeWithDistance in nearestStoreList) {
            val marker = googleMap.addMarker(
                MarkerOptions()
                    .position(
                        LatLng(
                            storeWithDistance.store.getLatitude()!!,
                            storeWithDistance.store.getLongitude()!!
                        )
                    )
                    .icon(AppUtils.createDrawableDescriptor(this, R.drawable.ic_bk_pin, 150, 150))
            )
            // addMarker may return null, so the tag is set only on a real marker. The marker click
            // listener reads this id.
            marker?.tag = storeWithDistance.store.getId()
            storeListNearbyFinal.add(storeWithDistance)
        }

        findViewCached<RecyclerView>(ResourceIds.recyclerViewNearest).adapter = NearestOutletAdapter(this, storeListNearbyFinal)

    }
    /**
     * Orders outlets by ascending distance, so take(5) keeps the nearest.
     */
    class OutletDistanceComparator : Comparator<NearestOutletAdapter.OutletDistance> {
        override fun compare(a: NearestOutletAdapter.OutletDistance, b: NearestOutletAdapter.OutletDistance): Int {
            return compareValues(a.distance, b.distance)
        }


    }
}
