/*
 * Shows stores near the user for one order type and opens the order screen when an enabled store
 * is tapped. onCreate wires the views, then requestLocation asks LocationHelper for a position. A
 * found position goes to the adapter for distances and to the view model, whose stores and errors
 * LiveData come back into onStoresLoaded or onStoresError, and both close the dialog and stop the
 * refresh spinner. A cancelled location request opens the permission prompt, and any grant runs
 * requestLocation again.
 */
package burgerking.id.android.tabs.selectStores

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import burgerking.id.android.activities.orders.OrderHomeActivity
import burgerking.id.android.models.Order
import burgerking.id.android.models.Store
import com.androidnetworking.error.ANError
import com.google.android.gms.maps.model.LatLng
import app.databinding.SelectStoreBinding
import app.util.BaseApiRequest
import app.util.LocationHelper
import app.util.MapCallbacks
import app.util.dismissDialog
import app.util.showDialog
import app.util.showToast

class SelectStoreActivity : AppCompatActivity() {
    private val binding by lazy { SelectStoreBinding.inflate(layoutInflater) }

    private val viewModel by lazy {
        ViewModelProvider(this)[SelectStoreViewModel::class.java]
    }

    /**
     * Falls back to DELIVERY both when the extra is missing and when findByValue matches nothing
     * for the stored int.
     */
    private val orderType by lazy {
        Order.Type.findByValue(intent.extras?.getInt("orderTypeValue")
                ?: Order.Type.DELIVERY.value) ?: Order.Type.DELIVERY
    }

    private val selectStoreAdapter by lazy {
        StoreAdapter { store ->
            val bundle = intent.extras ?: bundleOf()
            OrderHomeActivity.startOrder(
                context = this,
                orderType = orderType,
                bundle = bundle,
                storeCode = store.getCode() ?: "reference"
            )
        }
    }

    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions ->
            val granted = permissions.any { it.value }
            if (granted) {
                requestLocation()
            } else {
                showToast("Please allow location permission for better experience")
            }
        }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(binding.root)
        binding.toolbar.title = orderType.display
        binding.recyclerView.adapter = selectStoreAdapter
        binding.toolbar.setNavigationOnClickListener { onNavigateUp(it) }
        binding.swipeRefreshLayout.setOnRefreshListener { onRefresh() }

        // Observers are attached right after the request starts, and LiveData hands its latest
        // value to an observer once it is active, so a result posted in between is still
        // delivered.
        requestLocation()
        observeViewModel()
    }

    private fun onRefresh() {
        requestLocation()
    }

    private fun onNavigateUp(@Suppress("UNUSED_PARAMETER") view: View) {
        finish()
    }

    private fun onStoresError(error: Throwable) {
        dismissDialog()
        binding.swipeRefreshLayout.isRefreshing = false

        // Only the store fetch callback in the view model posts errors here, and it posts ANError
        // values, which is what this cast expects.
        BaseApiRequest.handleError(context = this, error = error as ANError)
    }

    private fun onStoresLoaded(stores: List<Store>) {
        dismissDialog()
        binding.swipeRefreshLayout.isRefreshing = false
        selectStoreAdapter.submitList(stores)
    }

    private fun observeViewModel() {
        viewModel.stores.observe(this, ::onStoresLoaded)
        viewModel.errors.observe(this, ::onStoresError)
    }

    private fun requestLocation() {
        // On success the dialog stays up until onStoresLoaded or onStoresError closes it; only the
        // cancel path closes it inside this request.
        showDialog()
        LocationHelper.requestLocation(this, object : MapCallbacks {
            override fun onLocationSelected(latLng: LatLng) {
                val userLocation = android.location.Location("MyLocation").apply {
                    latitude = latLng.latitude
                    longitude = latLng.longitude
                }
                // The adapter reads this location when it binds rows, so it is set before the view
                // model posts the new list.
                selectStoreAdapter.location = userLocation
                viewModel.getNearbyStores(this@SelectStoreActivity, userLocation)
            }

            override fun onSelectionCancelled() {
                this@SelectStoreActivity.dismissDialog()
                binding.swipeRefreshLayout.isRefreshing = false

                // Both permissions are requested so the user can grant either precision; the
                // launcher's callback then calls requestLocation again.
                permissionLauncher.launch(
                    arrayOf(
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    )
                )
            }
        })
    }

    companion object {
        fun start(
            context: Context,
            orderType: Order.Type,
            bundle: Bundle? = null
        ) {
            val intent = Intent(context, SelectStoreActivity::class.java)

            // The caller's bundle keeps its other entries, and orderTypeValue is added or
            // overwritten.
            val bundle = (bundle ?: bundleOf()).apply {
                putInt("orderTypeValue", orderType.value)
            }

            intent.putExtras(bundle)
            context.startActivity(intent)
        }
    }
}
