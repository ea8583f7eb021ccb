// Stand-in for Google Maps' PatternItem: one dash, dot or gap of a stroke pattern (maps-utils'
// styles only pass lists of them along).
package com.google.android.gms.maps.model;

public class PatternItem {
}
