/*
 * Builds a list of at most ten stores for the selection screen, nearest first. getNearbyStores
 * fetches fresh store data when the store-fetch cooldown has elapsed or ignoreCache is set, and in
 * every case, success or failure, ends in loadStores. loadStores reads the stores held locally,
 * sorts and filters them by the location, and posts them. All results leave through LiveData
 * posted from the IO dispatcher, so observers get them on the main thread.
 */
package burgerking.id.android.tabs.selectStores

import android.content.Context
import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import burgerking.id.android.models.Store
import com.androidnetworking.error.ANError
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import app.util.ParticipationHelper
import app.util.UserSessionHelper

class SelectStoreViewModel : ViewModel() {

    private val storesLiveData = MutableLiveData<List<Store>>()
    private val errorLiveData = MutableLiveData<Throwable>()

    val stores: LiveData<List<Store>> get() = storesLiveData
    val errors: LiveData<Throwable> get() = errorLiveData

    fun getNearbyStores(context: Context, location: Location, ignoreCache: Boolean = false) = viewModelScope.launch(Dispatchers.IO) {
        // Without an elapsed cooldown or ignoreCache, no fetch is made and the list comes only
        // from the stores already held locally.
        if (ParticipationHelper.isCooldownElapsed(context, "store-fetch", 20) || ignoreCache) {
            Store.fetchStores(context, 1, object : ParticipationHelper.ApiCallback {
                override fun onResponse(response: JSONObject) {
                    loadStores(context, location)
                }

                override fun onError(error: ANError?) {
                    // A failed fetch still posts the local list before the error, so the screen
                    // receives both.
                    loadStores(context, location)
                    errorLiveData.postValue(error)
                }
            })
        } else {
            loadStores(context, location)
        }
    }

    private fun loadStores(context: Context, location: Location) {
        // A radius of zero or less keeps every store; otherwise stores farther than radius meters
        // are dropped, e.g. radius 3000 keeps a store 2500 m away and drops one 3200 m away.
        val radius = UserSessionHelper.getStoreRadius(context)

        val storesWithCoordinates = Store
            .findOutletsWithCoordinates()
            .freeze()
            .sortedWith(LocationComparator(location))
            .let { storeList ->
                if (radius <= 0) {
                    storeList
                } else {
                    storeList.filter { it.distanceFrom(location, Store.Metric.METER) <= radius }
                }
            }

        // Stores with coordinates always come first; stores without coordinates only pad the list
        // to ten, e.g. 4 nearby stores plus 20 without coordinates yields those 4 and the first 6
        // of the 20.
        if (storesWithCoordinates.size >= 10) {
            storesLiveData.postValue(storesWithCoordinates.take(10))
        } else {
            // Fill up the list with the stores that have no location
            val storesWithoutCoordinates = Store
                .findOutletsWithoutCoordinates()
                .freeze()

            val merged = storesWithCoordinates + storesWithoutCoordinates

            storesLiveData.postValue(merged.take(10))
        }
    }

    /**
     * Orders stores by kilometer distance from the location, nearest first; both arguments must be
     * non-null.
     */
    class LocationComparator(private val location: Location) : Comparator<Store> {
        override fun compare(first: Store?, second: Store?): Int {
            val firstDistance = first!!.distanceFrom(location, Store.Metric.KILOMETER)
            val secondDistance = second!!.distanceFrom(location, Store.Metric.KILOMETER)
            return firstDistance.compareTo(secondDistance)
        }
    }
}
