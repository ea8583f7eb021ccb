// Stand-in for Google Places' PlacesClient (com.google.android.libraries.places, a server's service
// that is not served here). Autocomplete finds the places of its own data file
// stubs/resources/com/google/android/libraries/places/places.csv (name;country code;type filter,
// larger places first) whose name, or a word of it, starts with the typed text, ignoring case and
// diacritics; the request's type filter and countries narrow them. Five predictions at most.
package com.google.android.libraries.places.api.net;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AutocompletePrediction;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PlacesClient {
    private static final int MAX_PREDICTIONS = 5;
    private final List<String[]> places = new ArrayList<>();

    public PlacesClient() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                PlacesClient.class.getResourceAsStream("/com/google/android/libraries/places/places.csv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.isEmpty() && !line.startsWith("#")) places.add(line.split(";"));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String query = plain(request.query);
        List<AutocompletePrediction> found = new ArrayList<>();
        for (String[] place : places) {
            if (query.isEmpty() || found.size() == MAX_PREDICTIONS) break;
            if (request.typeFilter != null && !request.typeFilter.name().equals(place[2])) continue;
            if (!request.countries.isEmpty() && !request.countries.contains(place[1])) continue;
            String name = plain(place[0]);
            if (name.startsWith(query) || name.contains(" " + query) || name.contains("-" + query)) {
                found.add(new AutocompletePrediction(place[0]));
            }
        }
        return Tasks.forResult(new FindAutocompletePredictionsResponse(found));
    }

    private static String plain(String text) {
        String s = Normalizer.normalize(text == null ? "" : text.trim(), Normalizer.Form.NFD);
        return s.replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT);
    }
}
