/*
 * Shows an editable address form for the point picked on the map and forwards it, with order
 * notes, to order confirmation. The coordinates, outlet name and a suggested address arrive as
 * intent extras, and the notes field is prefilled from UserSessionHelper for that location.
 * Continuing requires a non-empty address and records the location for analytics. It then passes
 * location, address, notes and outlet name to OrderConfirmationActivity.
 */
package burgerking.id.android.activities.orders

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import burgerking.id.android.R
import com.google.android.gms.maps.model.LatLng
import app.util.AnalyticsTracker
import app.util.AppUtils
import app.util.DialogHelper
import app.util.FormValidator
import app.util.UserSessionHelper
import app.util.toLocation

class DeliveryAddressActivity : AppCompatActivity() {

	/**
	 * Default to 0.0 when the starting intent has no coordinate extras.
	 */
	private var latitude = 0.0
	private var longitude = 0.0
	private var outletName = ""

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_delivery_address)
		latitude = intent.getDoubleExtra("latitude", 0.0)
		longitude = intent.getDoubleExtra("longitude", 0.0)
		outletName = intent.getStringExtra("outletName") ?: ""
		val addressEditText = findViewById<EditText>(R.id.addressEditText)

		AppUtils.showKeyboard(this, addressEditText)
		// Any touch on the root hides the keyboard; returning false leaves the touch unconsumed.
		findViewById<LinearLayout>(R.id.rootLayout).setOnTouchListener { v, _ ->
			AppUtils.hideKeyboard(v)
			false
		}
		findViewById<TextView>(R.id.outletTextView).text = outletName
		findViewById<EditText>(R.id.addressEditText).setText(intent.getStringExtra("address"))
		findViewById<EditText>(R.id.orderNotesEditText).setText(
			UserSessionHelper.getNearbyOrderNotes(
				this,
				LatLng(latitude, longitude)
			)
		)
	}

	fun backIconOnClick(view: View) {
		finish()
	}

	fun continueButtonOnClick(view: View) {
		val editText = findViewById<EditText>(R.id.addressEditText)

		// Stops with an error dialog when the address field is empty.
		if (!FormValidator.hasNonEmptyText(editText)) {
			DialogHelper.showErrorDialog(
				this,
				"Mohon lengkapi alamat Anda."
			)
			return
		}

		val location = LatLng(latitude, longitude)
		val streetAddress = findViewById<EditText>(R.id.addressEditText).text.toString()

		AnalyticsTracker.setLocation(this, location.toLocation(streetAddress))

		val intent = Intent(this, OrderConfirmationActivity::class.java)
		// LatLng is Parcelable, so the point travels as a single extra rather than two doubles.
		intent.putExtra("location", location)
		intent.putExtra("address", streetAddress)
		intent.putExtra("deliveryNotes", findViewById<EditText>(R.id.orderNotesEditText).text.toString())
		intent.putExtra("outletName", outletName)
		startActivity(intent)
	}
}
