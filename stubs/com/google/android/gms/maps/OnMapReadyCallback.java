// Stand-in for the Google Maps class of the same name, written for running the app under
// Robolectric.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
