// Stand-in for the Google Maps class of the same name, written for running the app under
// Robolectric. It keeps its values and the view its info window would show; nothing is drawn.
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

/**
 * Left public and non-final, with getPosition/setPosition, so that
 * Property.of(Marker.class, LatLng.class, "position") and ObjectAnimator can drive it.
 */
public class Marker {

    private final GoogleMap map;
    private LatLng position;
    private float rotation;
    private BitmapDescriptor icon;
    private String title;
    private final String snippet;
    private Object tag;
    private boolean visible = true;
    private boolean infoWindowShown;
    private View infoWindowView;

    /** Called by GoogleMap.addMarker. */
    public Marker(GoogleMap map, MarkerOptions options) {
        this.map = map;
        position = options.getPosition();
        rotation = options.getRotation();
        icon = options.getIcon();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Asks the map's InfoWindowAdapter for the window view, trying getInfoWindow first and then
     * getInfoContents, and keeps the result (null when there is no adapter or both return null).
     */
    public void showInfoWindow() {
        GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
        View view = null;
        if (adapter != null) {
            view = adapter.getInfoWindow(this);
            if (view == null) {
                view = adapter.getInfoContents(this);
            }
        }
        infoWindowView = view;
        infoWindowShown = true;
    }

    public void hideInfoWindow() {
        infoWindowShown = false;
        infoWindowView = null;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    /** For tests: the view built by the last showInfoWindow(), or null once hidden. */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    /** Takes the marker off its map. */
    public void remove() {
        hideInfoWindow();
        map.getMarkers().remove(this);
    }
}
