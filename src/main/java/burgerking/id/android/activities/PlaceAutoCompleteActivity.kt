/*
 * Lets the user search for an address with the Google Places SDK and returns the chosen one to the
 * caller. Each text change of four or more characters sends an autocomplete request limited to
 * Indonesia, and the results go into AddressSuggestionAdapter and switch the screen between the
 * list and the not-found panel. Tapping a prediction fetches that place's coordinates and address,
 * which go back through setResult before the activity finishes. One session token, made in
 * onCreate, is shared by every autocomplete request while the screen is open.
 */
package burgerking.id.android.activities

import android.app.Activity
import android.content.Intent
import android.location.Location
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ids.ResourceIds
import app.util.DialogHelper
import app.util.hide
import app.util.show
import app.util.toLocation
import burgerking.id.android.R
import burgerking.id.android.activities.orders.ChooseLocationActivity
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FetchPlaceResponse
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse
import com.google.android.libraries.places.api.net.PlacesClient

class PlaceAutoCompleteActivity : AppCompatActivity(), AddressSuggestionAdapter.OnPredictionClickListener {

    /**
     * Created in onCreate with an empty list and this activity as its click listener, and
     * updatePredictions replaces its contents.
     */
    lateinit var placeAdapter: AddressSuggestionAdapter
    /**
     * Places.createClient requires that Places has already been initialized in the app process.
     */
    lateinit var placesClient: PlacesClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_place_auto_complete)

        placeAdapter = AddressSuggestionAdapter(this, listOf(), this)
        findViewById<RecyclerView>(ResourceIds.recyclerView).also {
            it.adapter = placeAdapter
            it.layoutManager = LinearLayoutManager(this)
        }
        placesClient = Places.createClient(this)
        // Captured by the watcher below, so all keystroke queries share it, but it is not passed
        // to fetchPlace.
        val token = AutocompleteSessionToken.newInstance()

        findViewById<EditText>(ResourceIds.placeEditText).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            // Each change at length four or more starts a new request, so typing "Jalan" sends
            // two, for "Jala" and for "Jalan".
            override fun onTextChanged(sequence: CharSequence, p1: Int, p2: Int, p3: Int) {
                // Predictions are only requested once at least four characters are typed
                if (sequence.length >= 4) {
                    val request = FindAutocompletePredictionsRequest.builder()
                            .setCountries("ID")
                            .setSessionToken(token)
                            .setQuery(sequence.toString())
                            .build()

                    placesClient.findAutocompletePredictions(request)
                            .addOnSuccessListener { response -> onPredictionsFetched(this@PlaceAutoCompleteActivity, response) }
                            .addOnFailureListener { exception ->
                                showPredictionsError(this@PlaceAutoCompleteActivity, exception)
                            }
                } else {
                    // Below the threshold the list is cleared and the not-found panel is shown,
                    // the same state an empty result produces.
                    findViewById<RecyclerView>(ResourceIds.recyclerView).hide()
                    findViewById<LinearLayout>(ResourceIds.placeNotFoundLayout).show()
                    placeAdapter.updatePredictions(listOf())
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
    }

    fun backOnClick(view: View) {
        finish()
    }

    /**
     * Runs from the Task success listener; the adapter always gets the new list first, then an
     * empty list shows the not-found panel and a non-empty one shows the list.
     */
    private fun onPredictionsFetched(activity: PlaceAutoCompleteActivity, response: FindAutocompletePredictionsResponse) {
        val predictions = response.autocompletePredictions
        placeAdapter.updatePredictions(predictions)

        if (predictions.isEmpty()) {
            findViewById<RecyclerView>(ResourceIds.recyclerView).hide()
            findViewById<LinearLayout>(ResourceIds.placeNotFoundLayout).show()
        } else {
            findViewById<RecyclerView>(ResourceIds.recyclerView).show()
            findViewById<LinearLayout>(ResourceIds.placeNotFoundLayout).hide()
        }
    }

    private fun showPredictionsError(activity: PlaceAutoCompleteActivity, exception: Exception) {
        // A failed search shows an error dialog with the exception text, and the list keeps
        // whatever it showed before.
        DialogHelper.showErrorDialog(activity, exception.message!!)
    }

    /**
     * Called by the adapter when a row is tapped, and requests only the ID, name, address and
     * LatLng fields of that place.
     */
    override fun onPredictionClick(prediction: AutocompletePrediction) {
        val request = FetchPlaceRequest.newInstance(prediction.placeId, listOf(Place.Field.ID, Place.Field.NAME, Place.Field.ADDRESS, Place.Field.LAT_LNG))

        placesClient.fetchPlace(request)
                .addOnSuccessListener { response -> onPlaceFetched(this@PlaceAutoCompleteActivity, prediction, response) }
                .addOnFailureListener { exception -> showFetchPlaceError(this@PlaceAutoCompleteActivity, exception) }
    }

    private fun onPlaceFetched(activity: PlaceAutoCompleteActivity, prediction: AutocompletePrediction, response: FetchPlaceResponse) {
        // Only the latitude and longitude of the converted Location are read below.
        val loc: Location = response.place.latLng!!.toLocation("SelectedLocation")
        // The intent names ChooseLocationActivity, but it is given to setResult and not to
        // startActivity, so it only carries these extras back to the activity that started this
        // one for a result.
        val intent = Intent(this, ChooseLocationActivity::class.java)
        intent.putExtra("latitude", loc.latitude)
        intent.putExtra("longitude", loc.longitude)
        // The returned address is the fetched Place address, street included.
        intent.putExtra("address", response.place.address)
        // setResult must come before finish, or the caller would not receive RESULT_OK and these
        // extras.
        activity.setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun showFetchPlaceError(activity: PlaceAutoCompleteActivity, exception: Exception) {
        // Fetch failures use the same dialog path as search failures, and the screen stays open so
        // another row can be tapped.
        DialogHelper.showErrorDialog(activity, exception.message!!)
    }
}
