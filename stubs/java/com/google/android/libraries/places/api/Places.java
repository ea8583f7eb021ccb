// Stand-in for Google Places (com.google.android.libraries.places, a server's service that is not
// served here): its client answers autocomplete from a data file of its own (see PlacesClient).
package com.google.android.libraries.places.api;

import android.content.Context;

import com.google.android.libraries.places.api.net.PlacesClient;

public final class Places {
    private Places() {
    }

    /** The stand-in needs no key. */
    public static void initialize(Context context, String apiKey) {
    }

    public static PlacesClient createClient(Context context) {
        // Works without initialize here; the Places library throws IllegalStateException until
        // initialized.
        return new PlacesClient();
    }
}
