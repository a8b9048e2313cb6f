// Stand-in for the vendor SDK class com.amap.api.maps.model.Marker (AMap 3D map): a marker held by
// an AMap model object; keeps position, icon, anchor and visibility, draws nothing.
package com.amap.api.maps.model;

public final class Marker {

    /** Called when the marker is removed, so its map can forget it. */
    public interface Owner {
        void onRemoved(Marker marker);
    }

    private final Owner owner;
    private LatLng position;
    private BitmapDescriptor icon;
    private float anchorU = 0.5f;
    private float anchorV = 1.0f;
    private boolean visible = true;
    private boolean removed;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        if (options != null) {
            this.position = options.getPosition();
            this.icon = options.getIcon();
        }
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setAnchor(float anchorU, float anchorV) {
        this.anchorU = anchorU;
        this.anchorV = anchorV;
    }

    public float getAnchorU() {
        return anchorU;
    }

    public float getAnchorV() {
        return anchorV;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Takes the marker off its map. */
    public void remove() {
        if (removed) {
            return;
        }
        removed = true;
        if (owner != null) {
            owner.onRemoved(this);
        }
    }

    public boolean isRemoved() {
        return removed;
    }
}
