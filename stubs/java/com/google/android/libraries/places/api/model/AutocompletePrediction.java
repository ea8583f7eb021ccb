// Stand-in for Google Places' AutocompletePrediction (com.google.android.libraries.places): one
// place found; its primary text is the place's name (the style for matched parts is not applied).
package com.google.android.libraries.places.api.model;

import android.text.SpannableString;
import android.text.style.CharacterStyle;

public final class AutocompletePrediction {
    private final String name;

    public AutocompletePrediction(String name) {
        this.name = name;
    }

    public SpannableString getPrimaryText(CharacterStyle matchStyle) {
        return new SpannableString(name);
    }
}
