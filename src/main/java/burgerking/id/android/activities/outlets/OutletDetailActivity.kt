/*
 * Shows one outlet's details and its location on a map. onCreate loads the Store named by the "id"
 * extra. It fills the name, address, phone and opening-hours labels, and it asks the map fragment
 * for its map. When the map arrives, onMapReady keeps it and calls updateMapLocation, which places
 * a custom pin and zooms the camera in on the outlet. The permission callback runs that same
 * method again once location access is granted. updateMapLocation is reached from onMapReady,
 * directly or through its own permission request, so by then googleMap has already been set.
 */
package burgerking.id.android.activities.outlets

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import burgerking.id.android.R
import burgerking.id.android.models.Store
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import app.ids.ResourceIds
import app.util.AppUtils
import app.util.DateUtils

class OutletDetailActivity : AppCompatActivity(), OnMapReadyCallback {

    /**
     * Assigned only in onMapReady; updateMapLocation reads it, so that method must not run before
     * the map callback.
     */
    lateinit var googleMap: GoogleMap
    /**
     * Assigned in onCreate from the "id" extra; the non-null assertion there requires a Store with
     * that id to exist.
     */
    lateinit var outlet: Store

    private fun updateMapLocation() {

        // The request is made only when neither fine nor coarse location is granted, and the
        // method carries on placing the pin without waiting for the answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), 1)
        }

        val lat = outlet.getLatitude()
        val lng = outlet.getLongitude()

        // Either coordinate may be null; the marker and both camera moves are skipped unless both
        // are present.
        if (lat != null && lng != null) {
            val latLng = LatLng(lat, lng)

            googleMap.addMarker(MarkerOptions()
                    .position(latLng)
                    .icon(AppUtils.createDrawableDescriptor(this, R.drawable.ic_bk_pin, 150, 150)))

            // moveCamera centres the map at once, so the zoom animation that follows starts from
            // the outlet rather than from the map's default position.
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latLng))

            // API level 21 or lower gets zoom 16, and newer devices get zoom 17.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 16f)
                googleMap.animateCamera(cameraUpdate)
            } else {
                val cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 17f)
                googleMap.animateCamera(cameraUpdate)
            }

        }
    }

    fun addressOnClick(view: View) {
        if (outlet.getLatitude() != null && outlet.getLongitude() != null) {
            // The outlet's coordinates are put into the URI as the destination, and ACTION_VIEW
            // lets any app that handles this URI open it; nothing happens when a coordinate is
            // null.
            val intent = Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?&daddr=${outlet.getLatitude()},${outlet.getLongitude()}"))
            startActivity(intent)
        }
    }

    fun closeIconOnClick(view: View) {
        finish()
    }

    override fun onMapReady(map: GoogleMap) {

        googleMap = map

        updateMapLocation()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_outlet_detail)

        val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
        mapFragment.getMapAsync(this)

        outlet = Store.findById(intent.getIntExtra("id", 0))!!

        findViewById<TextView>(ResourceIds.outletNameTextView).text = outlet.getName()
        findViewById<TextView>(ResourceIds.addressTextView).text = outlet.getAddress()
        findViewById<TextView>(ResourceIds.phoneTextView).text = outlet.getPhone()

        // Only the first hours entry is shown, as a single daily range formatted HH:mm, so an open
        // time of 10:00 and a close time of 22:00 give "10:00 - 22:00" after the prefix; with no
        // entries the label is hidden.
        if (outlet.getHoursList()!!.size > 0) {
            val storeHours = outlet.getHoursList()!!.first()!!
            val openTime = storeHours.openTime
            val closeTime = storeHours.closeTime

            findViewById<TextView>(ResourceIds.openingHoursTextView).visibility = View.VISIBLE
            findViewById<TextView>(ResourceIds.openingHoursTextView).text = "Buka setiap hari, " + DateUtils.formatDateLocale(openTime, "HH:mm") + " - " + DateUtils.formatDateLocale(closeTime, "HH:mm")
        } else {
            findViewById<TextView>(ResourceIds.openingHoursTextView).visibility = View.GONE
        }

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the first result is checked, which is fine location by the order of the request
        // array; requestCode is not checked.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            updateMapLocation()
        }
    }


}
