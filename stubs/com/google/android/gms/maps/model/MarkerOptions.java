// Stand-in for the Google Maps class of the same name, written for running the app under
// Robolectric. It holds the values the app sets so GoogleMap can build a Marker from them.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    /**
     * Anchor and draggable are only stored: Marker copies neither, whereas the library draws
     * markers at their anchor and lets draggable ones be dragged.
     */
    private float anchorU = 0.5f;
    private float anchorV = 1f;
    private boolean draggable;
    private float rotation;
    private BitmapDescriptor icon;
    private String title;
    private String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        anchorU = u;
        anchorV = v;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions rotation(float rotation) {
        this.rotation = rotation;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public boolean isDraggable() {
        return draggable;
    }

    public float getRotation() {
        return rotation;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
