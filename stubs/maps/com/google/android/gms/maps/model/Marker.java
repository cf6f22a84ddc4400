/* Stand-in for the Maps SDK's marker: kept by its GoogleMap stand-in until removed. */
package com.google.android.gms.maps.model;

import java.util.function.Consumer;

/**
 * Holds the options' position and icon; remove hands this marker to onRemove, GoogleMap's removal.
 */
public final class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private final Consumer<Marker> onRemove;
    private String title;
    private Object tag;

    public Marker(MarkerOptions options, Consumer<Marker> onRemove) {
        this.position = options.getPosition();
        this.icon = options.getIcon();
        this.onRemove = onRemove;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void remove() {
        onRemove.accept(this);
    }
}
