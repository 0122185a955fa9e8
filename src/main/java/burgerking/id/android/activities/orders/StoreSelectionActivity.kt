/*
 * Lets the user pick a store near their current location before ordering. onCreate reads the order
 * type and variant code from the intent, checks the GPS provider, and either asks for location
 * permission or reads the last known location. That location goes to StoreSelectionPresenter,
 * which reports the nearby stores through onSuccess. Tapping a store starts
 * InventorySyncPresenter.syncInventory; onSyncFinished then opens OrderHomeActivity with the
 * variant id and group id. The loading dialog shown before each fetch or sync is dismissed in each
 * of the presenter callbacks, and pull-to-refresh reuses the cached lastLocation.
 */
package burgerking.id.android.activities.orders

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import burgerking.id.android.R
import app.adapters.PreOrderStoreAdapter
import burgerking.id.android.dialogs.LoadingDialog
import burgerking.id.android.models.Order
import com.androidnetworking.error.ANError
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import kotlinx.android.synthetic.main.activity_pre_order_stores.*
import app.orders.InventorySyncPresenter
import app.orders.StoreSelectionPresenter
import app.data.realm.ProductVariant
import app.util.BaseApiRequest
import app.util.DialogHelper
import app.util.hide
import app.util.show

class StoreSelectionActivity : AppCompatActivity(), StoreSelectionPresenter.StoreSelectionView, InventorySyncPresenter.InventorySyncView {
    lateinit var presenter: StoreSelectionPresenter
    lateinit var inventorySyncPresenter: InventorySyncPresenter
    lateinit var loadingDialog: LoadingDialog
    lateinit var orderType: Order.Type
    lateinit var locationProviderClient: FusedLocationProviderClient
    lateinit var manager: LocationManager

    private var lastLocation: Location? = null
    private var variantCode: String? = null
    val requestCode: Int = 100

    /**
     * Bundle.getInt gives 0 for a missing key, so this is null only when the intent has no extras
     * at all, and 0 when extras exist without "groupId".
     */
    fun getGroupId(): Int? {
        val extras = intent.extras
        return if (extras != null) extras.getInt("groupId") else null
    }

    private fun onRequestGpsClick(view: View) {
        presenter.connectApiClient()
    }

    private fun onBackClick(view: View) {
        this.finish()
    }

    private fun onRefresh() {
        // With no cached location there is nothing to fetch, so the spinner is stopped here;
        // otherwise onSuccess stops it.
        if (lastLocation == null) swipeRefreshLayout.isRefreshing = false
        else presenter.fetchNearbyStores(lastLocation!!)
    }

    /**
     * A null last location shows the no-location prompt rather than starting another request.
     */
    private fun onLocationResult(location: Location?) {
        if (location != null) {
            // A finishing activity, such as one just restarted from onActivityResult, skips the
            // dialog and fetch.
            if (!isFinishing) {
                lastLocation = location
                loadingDialog.show()
                presenter.fetchNearbyStores(location)
            }
        } else setNoLocationVisible(true)
    }

    fun requestLocation() {
        // Permission is requested only when both fine and coarse are denied. The last location is
        // read only with one of them; a grant calls this again.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
            && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // The answer comes back in onRequestPermissionsResult, which does not compare this
            // request code and reacts only to a grant of the first entry.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), LOCATION_REQUEST_CODE)
            return
        }

        locationProviderClient.lastLocation.addOnSuccessListener(this::onLocationResult)
    }

    fun setNoLocationVisible(visible: Boolean) {
        if (visible) {
            noLocationTitle.show()
            noLocationSubtitle.show()
            requestGpsButton.show()
            requestGpsArrow.show()
        } else {
            noLocationTitle.hide()
            noLocationSubtitle.hide()
            requestGpsButton.hide()
            requestGpsArrow.hide()
        }
    }

    override fun onSuccess(stores: ArrayList<PreOrderStoreAdapter.StoreItem>) {
        loadingDialog.dismissSafely()
        swipeRefreshLayout.isRefreshing = false

        // An empty list shows the "no store" label while the adapter still receives the empty
        // list.
        if (stores.isEmpty()) noStoreTitle.show()
        else noStoreTitle.hide()
        (recyclerView.adapter as PreOrderStoreAdapter).setItems(stores)
    }

    override fun onSyncFinished() {
        loadingDialog.dismissSafely()
        swipeRefreshLayout.isRefreshing = false

        val intent = Intent(this, OrderHomeActivity::class.java)
        // No "variantID" extra is added when the code is null or empty, or when findByCode finds
        // no variant.
        if (variantCode.isNullOrEmpty().not()) {
            ProductVariant.ProductVariantFactory.findByCode(variantCode!!)?.let {
                intent.putExtra("variantID", it.id)
            }
        }
        // A group id of 0 is still forwarded when the extras exist but lack the key.
        getGroupId()?.let {
            intent.putExtra("groupId", it)
        }

        startActivity(intent)
    }

    override fun onSyncError(anError: ANError) {
        loadingDialog.dismissSafely()
        swipeRefreshLayout.isRefreshing = false
        BaseApiRequest.handleError(this, anError)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Only the first result is checked, which is fine location because it comes first in the
        // requested array; coarse alone does not retry.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            requestLocation()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // RESULT_OK with request code 100 restarts the screen, result code 2 shows an error, and
        // any other result is ignored.
        when (resultCode) {
            Activity.RESULT_OK -> {
                // This compares against the field value 100, not LOCATION_REQUEST_CODE, which is
                // 1. The restart runs onCreate again, which re-checks the GPS provider.
                if (requestCode == this.requestCode) {
                    // Restart this screen without animation
                    this.overridePendingTransition(0, 0)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    finish()
                    this.overridePendingTransition(0, 0)

                    startActivity(intent)
                }
            }
            2 -> {
                DialogHelper.showErrorDialog(this, "Unable to get location, Please Try Again")
            }
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_pre_order_stores)
        // A missing extra defaults to DINEIN. An int with no matching Order.Type value makes the
        // lookup null, and the !! then throws.
        orderType = intent.getIntExtra("orderType", Order.Type.DINEIN.value).let{ type ->
            Order.Type.values().associateBy { it.value }[type]!!
        }
        variantCode = intent.getStringExtra("variantCode")

        presenter = StoreSelectionPresenter(this, this)
        inventorySyncPresenter = InventorySyncPresenter(this, this)
        loadingDialog = LoadingDialog(this)
        locationProviderClient = LocationServices.getFusedLocationProviderClient(this)
        manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        // Only the GPS provider is checked. When it is off, no location is requested and the
        // prompt with its request-GPS button is shown instead.
        val locationEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        if (locationEnabled) {
            requestLocation()
        }
        setNoLocationVisible(!locationEnabled)

        requestGpsButton.setOnClickListener(this::onRequestGpsClick)
        backButton.setOnClickListener(this::onBackClick)

        // The callback gets the tapped store item and syncs inventory for it with the current
        // order type; the dialog is dismissed in onSyncFinished or onSyncError.
        val adapter = PreOrderStoreAdapter(this) {
            inventorySyncPresenter.syncInventory(it, orderType)
            loadingDialog.show()
        }

        recyclerView.apply {
            this.adapter = adapter
            layoutManager = LinearLayoutManager(this@StoreSelectionActivity)
        }

        swipeRefreshLayout.apply {
            // A refresh only re-fetches stores for lastLocation. It does not ask for a new
            // location.
            setOnRefreshListener(this@StoreSelectionActivity::onRefresh)
        }
    }

    companion object {
        /**
         * This is kept separate from the field requestCode (100), which onActivityResult uses.
         */
        private const val LOCATION_REQUEST_CODE = 1
    }
}
