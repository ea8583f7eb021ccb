// Stand-in for Google Places' TypeFilter (com.google.android.libraries.places): the kinds of place
// an autocomplete request asks for; the stand-in's data file names each place's kind this way.
package com.google.android.libraries.places.api.model;

public enum TypeFilter {
    CITIES
}
