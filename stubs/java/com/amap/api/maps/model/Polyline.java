// Stand-in for the vendor SDK class com.amap.api.maps.model.Polyline (AMap 3D map): a line held by
// an AMap model object, made from PolylineOptions; keeps its points and style, draws nothing.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {

    /** Called when the line is removed, so its map can forget it. */
    public interface Owner {
        void onRemoved(Polyline polyline);
    }

    private final Owner owner;
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private boolean visible = true;
    private boolean removed;

    public Polyline(Owner owner, PolylineOptions options) {
        this.owner = owner;
        PolylineOptions o = options != null ? options : new PolylineOptions();
        this.points = o.getPoints();
        this.color = o.getColor();
        this.width = o.getWidth();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Takes the line off its map. */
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
