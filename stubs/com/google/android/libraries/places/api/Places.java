// Stand-in for the Places SDK (not served; a Google host service): searches the places that a test or the start hands in.
package com.google.android.libraries.places.api;

import android.content.Context;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.net.FetchPlaceRequest;
import com.google.android.libraries.places.api.net.FetchPlaceResponse;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsResponse;
import com.google.android.libraries.places.api.net.PlacesClient;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class Places {
    /** The places this host knows; a test or the start adds them (Place.builder()). */
    public static final List<Place> knownPlaces = new ArrayList<>();
    private static boolean initialized;

    /**
     * The API key is ignored here.
     */
    public static void initialize(Context context, String apiKey) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static PlacesClient createClient(Context context) {
        if (!initialized) throw new IllegalStateException("Places must be initialized first.");
        return new PlacesClient() {
            @Override
            public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
                // Matching is a case-insensitive substring test over name and address, and an
                // empty or null query returns no predictions.
                String query = request.getQuery() == null ? "" : request.getQuery().toLowerCase(Locale.ROOT);
                List<AutocompletePrediction> predictions = new ArrayList<>();
                for (Place place : knownPlaces) {
                    String text = (Objects.toString(place.getName(), "") + " " + Objects.toString(place.getAddress(), "")).toLowerCase(Locale.ROOT);
                    if (!query.isEmpty() && text.contains(query)) {
                        predictions.add(new AutocompletePrediction(place.getId(), place.getName(), place.getAddress()));
                    }
                }
                return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
            }

            @Override
            public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
                for (Place place : knownPlaces) {
                    // Returns every field of the stored place, while the SDK fills only the
                    // requested fields.
                    if (place.getId().equals(request.getPlaceId())) return Tasks.forResult(new FetchPlaceResponse(place));
                }
                return Tasks.forException(new ApiException(new Status(CommonStatusCodes.ERROR, "NOT_FOUND")));
            }
        };
    }
}
