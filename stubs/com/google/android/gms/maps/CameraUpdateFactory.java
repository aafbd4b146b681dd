// Stand-in for the Google Maps class of the same name, written for running the app under
// Robolectric.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(latLng, Float.NaN, null);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom, null);
    }

    /**
     * Centres on the bounds and picks the largest whole zoom whose visible box (see
     * GoogleMap.getProjection) still spans them. The pixel sizes and padding are only kept
     * implicit in that choice.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int width, int height, int padding) {
        double span = Math.max(bounds.northeast.latitude - bounds.southwest.latitude,
                bounds.northeast.longitude - bounds.southwest.longitude);
        float zoom = span <= 0 ? GoogleMap.MAX_ZOOM
                : (float) Math.min(GoogleMap.MAX_ZOOM, Math.max(GoogleMap.MIN_ZOOM,
                        Math.floor(Math.log(GoogleMap.WORLD_SPAN / span) / Math.log(2))));
        return new CameraUpdate(bounds.getCenter(), zoom, bounds);
    }
}
