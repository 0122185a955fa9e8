/*
 * Lets the user pick a delivery point on a map, checks that the point can be served, and hands it
 * on to the address form. When the GPS provider is on, the map starts at the stored last order
 * location, else at the device's last known position, else at a fixed default. When GPS is off,
 * the presenter's connectApiClient is called instead. Confirming reads the camera's center, runs a
 * local bounding-box test, then posts the cart and coordinates to the delivery preview endpoint.
 * On success the presenter reverse-geocodes the point, and its showAddress callback starts
 * DeliveryAddressActivity. The fields currentLatLng and outletName carry the chosen point and
 * outlet between these asynchronous steps.
 */
package burgerking.id.android.activities.orders

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.location.Geocoder
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import burgerking.id.android.R
import burgerking.id.android.activities.PlaceAutoCompleteActivity
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.dialogs.NotCoveredAreaDialog
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.LatLng
import app.databinding.ChooseLocationBinding
import org.json.JSONObject
import app.location.ChooseLocationPresenter
import app.util.AppConstants
import app.util.toErrorMap
import app.util.BaseApiRequest
import app.util.CartStore
import app.util.getAppVersion
import app.util.DialogHelper
import app.util.OrderingApi
import app.util.UserSessionHelper
import java.util.Locale

class ChooseLocationActivity :
	AppCompatActivity(),
	OnMapReadyCallback,
	ChooseLocationPresenter.ChooseLocationView {

	/**
	 * Assigned only in onMapReady; moveCamera and updateActionButtons test isInitialized, so calls
	 * made before the map is ready do nothing or leave the button grey.
	 */
	lateinit var googleMap: GoogleMap
	private lateinit var binding: ChooseLocationBinding
	lateinit var geocoder: Geocoder
	lateinit var locationProviderClient: FusedLocationProviderClient
	lateinit var manager: LocationManager
	lateinit var loadingDialog: LoadingDialog
	lateinit var presenter: ChooseLocationPresenter
	/**
	 * Holds the latest chosen point, from the stored order location, a location fix, the place
	 * picker or the confirm button; showAddress reads it with !!, so it must be set before the
	 * reverse geocode returns.
	 */
	var currentLatLng: LatLng? = null
	var outletName = ""
	/**
	 * Passed to startActivityForResult for the place search and matched again in onActivityResult.
	 */
	private val pickPlaceRequestCode = 1
	val restartRequestCode = 10
	/**
	 * Camera target used when the fused provider has no last known location.
	 */
	private val defaultLatLng = LatLng(-6.056768, 106.803517)

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		binding = ChooseLocationBinding.inflate(layoutInflater)
		setContentView(binding.root)
		presenter = ChooseLocationPresenter(this, this)
		geocoder = Geocoder(this, Locale.getDefault())
		loadingDialog = LoadingDialog(this)
		manager = getSystemService(LOCATION_SERVICE) as LocationManager
		locationProviderClient = LocationServices.getFusedLocationProviderClient(this)

		// Init map
		val mapFragment = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment
		// getMapAsync calls onMapReady later, so updateActionButtons here always sees an
		// uninitialized map and paints the button grey without a click listener.
		mapFragment.getMapAsync(this)
		updateActionButtons()
	}

	interface CoverageCallback {
		fun onCoverageSuccess(outletName: String)
		fun onCoverageFailure(error: ANError)
	}

	/**
	 * Builds the preview body from a fixed merchant id, the order channel, the cart items and the
	 * app build number. The loading dialog is dismissed on both outcomes before the listener runs,
	 * and a successful response must contain store_name.
	 */
	fun checkCoverage(lat: Double, lng: Double, listener: CoverageCallback) {
		val params = JSONObject().apply {
			put("merchant", 1)
			put("latitude", lat)
			put("longitude", lng)
			put("channel", AppConstants.orderChannel)
			put("items", CartStore.toJsonArray())
			put("app_build_number", this@ChooseLocationActivity.getAppVersion().versionCode)
		}

		OrderingApi.buildPostRequest(this, "deliveries/preview", params)
			.getAsJSONObject(object : JSONObjectRequestListener {
				override fun onResponse(response: JSONObject) {
					loadingDialog.dismissSafely()
					val outletName = response.getString("store_name")
					listener.onCoverageSuccess(outletName)
				}

				override fun onError(e: ANError?) {
					loadingDialog.dismissSafely()
					listener.onCoverageFailure(e!!)
				}
			})
	}

	/**
	 * If neither fine nor coarse location is granted, permission is requested and nothing is read
	 * yet. onRequestPermissionsResult calls this again once the first result is granted.
	 */
	@SuppressLint("MissingPermission")
	fun requestCurrentLocation() {
		// Either permission is enough to read a location; only when both are missing is the user
		// asked.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
			ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
		) {
			// onRequestPermissionsResult does not check this request code; it re-enters this
			// method when the first result is granted.
			ActivityCompat.requestPermissions(
				this,
				arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION),
				1
			)
			return
		}

		// lastLocation can be null when the device has no cached fix. Then the camera goes to
		// defaultLatLng and currentLatLng keeps its old value.
		locationProviderClient.lastLocation
			.addOnSuccessListener { location ->
				if (location != null) {
					currentLatLng = LatLng(location.latitude, location.longitude)
					moveCamera(currentLatLng!!)
				} else {
					moveCamera(defaultLatLng)
				}
			}
	}

	/**
	 * Clears the map, then animates to zoom 17. Clicks and scroll and zoom gestures are off during
	 * the animation and are restored in both onFinish and onCancel, so an interrupted animation
	 * does not leave the map locked.
	 */
	fun moveCamera(position: LatLng) {
		if (::googleMap.isInitialized) {
			googleMap.clear()
			val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
				position,
				17f
			)
			binding.mapLayout.isClickable = false
			googleMap.uiSettings.setScrollGesturesEnabled(false)
			googleMap.uiSettings.setZoomGesturesEnabled(false)
			googleMap.animateCamera(cameraUpdate, object : GoogleMap.CancelableCallback {
				override fun onFinish() {
					binding.mapLayout.isClickable = true
					googleMap.uiSettings.setScrollGesturesEnabled(true)
					googleMap.uiSettings.setZoomGesturesEnabled(true)
				}

				override fun onCancel() {
					binding.mapLayout.isClickable = true
					googleMap.uiSettings.setScrollGesturesEnabled(true)
					googleMap.uiSettings.setZoomGesturesEnabled(true)
				}
			})
		}
	}

	override fun onMapReady(map: GoogleMap) {
		googleMap = map
		if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			val lastOrderLocation = UserSessionHelper.getLastOrderLocation(this@ChooseLocationActivity)

			if (lastOrderLocation != null) {
				// The stored address fills the text field directly, so no geocoding is needed for
				// this start point.
				binding.addressTextView.text = lastOrderLocation.getString("address")
				currentLatLng = LatLng(
					lastOrderLocation.getDouble("latitude"),
					lastOrderLocation.getDouble("longitude")
				)
				moveCamera(currentLatLng!!)
			} else {
				requestCurrentLocation()
			}

			// Each time the camera stops, the button is repainted orange and its confirm listener
			// is attached, now that googleMap is set.
			googleMap.setOnCameraIdleListener { updateActionButtons() }
		} else {
			presenter.connectApiClient()
		}
	}

	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)

		// Error occurred.
		if (resultCode == 2) {
			DialogHelper.showErrorDialog(this, "Unable to get location, Please Try Again")
		} else if (resultCode == Activity.RESULT_OK) {
			// Request codes are only checked when the result is RESULT_OK.
			when (requestCode) {
				pickPlaceRequestCode -> {
					// The place picker returns latitude, longitude and address extras; a missing
					// coordinate reads as 0.0.
					val latitude = data!!.getDoubleExtra("latitude", 0.0)
					val longitude = data.getDoubleExtra("longitude", 0.0)
					val placePosition = LatLng(latitude, longitude)
					currentLatLng = placePosition
					moveCamera(placePosition)
					binding.addressTextView.text = data.getStringExtra("address")
				}
				// Relaunches this screen with its own intent. Transition animations are suppressed
				// around both finish and start, and FLAG_ACTIVITY_NO_ANIMATION is added to the
				// intent.
				restartRequestCode -> {
					overridePendingTransition(0, 0)
					this@ChooseLocationActivity.intent.addFlags(
						Intent.FLAG_ACTIVITY_NO_ANIMATION
					)
					finish()
					overridePendingTransition(0, 0)
					startActivity(this@ChooseLocationActivity.intent)
				}
			}
		}
	}

	override fun onRequestPermissionsResult(
		requestCode: Int,
		permissions: Array<out String>,
		grantResults: IntArray
	) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		// With both permissions requested, index 0 is the fine-location result.
		if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			requestCurrentLocation()
		}
	}

	fun updateActionButtons() {
		if (::googleMap.isInitialized) {
			binding.confirmButton.backgroundTintList = ColorStateList.valueOf(
				ContextCompat.getColor(this@ChooseLocationActivity, R.color.orange)
			)
			binding.confirmIcon.imageTintList = ColorStateList.valueOf(
				ContextCompat.getColor(this@ChooseLocationActivity, R.color.orange)
			)
			binding.confirmButton.setOnClickListener {
				// The confirmed point is the camera's center target, not a marker.
				val cameraPosition = googleMap.cameraPosition
				currentLatLng = cameraPosition?.target
				checkDeliveryCoverage(currentLatLng!!)
			}
		} else {
			binding.confirmButton.backgroundTintList = ColorStateList.valueOf(
				ContextCompat.getColor(this@ChooseLocationActivity, R.color.grey)
			)
			binding.confirmIcon.imageTintList = ColorStateList.valueOf(
				ContextCompat.getColor(this@ChooseLocationActivity, R.color.grey)
			)
		}
	}

	/**
	 * Comparisons are strict, so a point exactly on a bound counts as outside. For example,
	 * latitude -11.2085669 equals MINIMUM_LATITUDE, so isOverMinimumLatitude is false and the
	 * not-covered dialog shows with no network call.
	 */
	fun checkDeliveryCoverage(location: LatLng) {
		val isUnderMaximumLatitude = location.latitude < IndoBoundingBox.MAXIMUM_LATITUDE.value
		val isOverMinimumLatitude = location.latitude > IndoBoundingBox.MINIMUM_LATITUDE.value

		val isUnderMaximumLongitude = location.longitude < IndoBoundingBox.MAXIMUM_LONGITUDE.value
		val isOverMinimumLongitude = location.longitude > IndoBoundingBox.MINIMUM_LONGITUDE.value

		val isInsideBound =
			isUnderMaximumLatitude && isOverMinimumLatitude && isUnderMaximumLongitude && isOverMinimumLongitude

		if (!isInsideBound) {
			NotCoveredAreaDialog.Factory.newInstance(true).apply {
				show(supportFragmentManager, tag)
			}
			return
		}

		// checkCoverage dismisses this dialog on success or error.
		loadingDialog.show()
		checkCoverage(
			lat = location.latitude,
			lng = location.longitude,
			object : CoverageCallback {
				override fun onCoverageSuccess(outletName: String) {
					this@ChooseLocationActivity.outletName = outletName
					// Reset to the checked point so showAddress sends the coordinates that passed
					// coverage, even if the camera has moved since.
					currentLatLng = location
					presenter.reverseGeocode(location)
				}

				override fun onCoverageFailure(error: ANError) {
					// Operating-hours failures show the server's message; unknown codes, and a
					// missing or non-JSON body, go to the generic handler.
					val errorData = error.toErrorMap()
					// The error body is turned into a map: out_of_coverage_area gives the
					// not-covered dialog, and invalid_operating_hours gives the same dialog with
					// the server's message.
					val code = errorData["error_code"]
					if (code == "out_of_coverage_area") {
						NotCoveredAreaDialog.Factory.newInstance(true).apply {
							show(supportFragmentManager, tag)
						}
					} else if (code == "invalid_operating_hours") {
						val message = errorData["error_message"] as String
						NotCoveredAreaDialog.Factory.newInstance(false, message).apply {
							show(supportFragmentManager, tag)
						}
					} else {
						BaseApiRequest.handleError(this@ChooseLocationActivity, error)
					}
				}
			}
		)
	}

	/**
	 * Presenter callback after reverse geocoding; it depends on currentLatLng and outletName set
	 * in onCoverageSuccess.
	 */
	override fun showAddress(address: String) {
		loadingDialog.dismissSafely()
		val intent = Intent(this, DeliveryAddressActivity::class.java)
		intent.putExtra("latitude", currentLatLng!!.latitude)
		intent.putExtra("longitude", currentLatLng!!.longitude)
		intent.putExtra("outletName", outletName)
		intent.putExtra("address", address)
		intent.putExtra("outletName", outletName)
		startActivity(intent)
	}

	/**
	 * Uses the server's error_message when the data has one, otherwise a fixed message.
	 */
	override fun onNoResults(data: JSONObject) {
		loadingDialog.dismissSafely()
		if (data.has("error_message")) {
			val message = data.getString("error_message")
			DialogHelper.showErrorDialog(this, message)
		} else {
			DialogHelper.showErrorDialog(this, "Sorry, we had trouble to processing your request, please try again later.")
		}
	}

	override fun showError(error: ANError) {
		loadingDialog.dismissSafely()
		BaseApiRequest.handleError(this, error)
	}

	fun backIconOnClick(view: View) {
		finish()
	}

	fun currentLocationOnClick(view: View) {
		requestCurrentLocation()
	}

	fun searchBoxOnClick(view: View) {
		startActivityForResult(
			Intent(this, PlaceAutoCompleteActivity::class.java),
			pickPlaceRequestCode
		)
	}

	/**
	 * Bounds used by checkDeliveryCoverage; a point passes only when strictly between both
	 * latitude bounds and both longitude bounds.
	 */
	enum class IndoBoundingBox(val value: Double) {
		MINIMUM_LATITUDE(-11.2085669),
		MAXIMUM_LATITUDE(6.2744496),
		MINIMUM_LONGITUDE(94.7717124),
		MAXIMUM_LONGITUDE(141.0194444);
	}
}
