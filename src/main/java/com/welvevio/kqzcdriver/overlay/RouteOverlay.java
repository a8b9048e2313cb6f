package com.welvevio.kqzcdriver.overlay;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the route lines drawn on a map: keeps the lines it adds, so that removeFromMap takes off
 * exactly those, and fits the camera to the route. A subclass draws the route in drawRoute.
 */
public abstract class RouteOverlay {

    protected AMap aMap;
    protected LatLng startPoint;
    protected LatLng endPoint;

    private final List<Polyline> polylines = new ArrayList<>();

    public RouteOverlay(Context context) {
    }

    /** Draws the route's lines on the map. */
    public abstract void drawRoute();

    public void addToMap() {
        drawRoute();
    }

    /** Takes every line this overlay added off the map. */
    public void removeFromMap() {
        for (Polyline polyline : polylines) {
            polyline.remove();
        }
        polylines.clear();
    }

    /** Moves the camera so that the start, the end and every point of the route are in view. */
    public void zoomToSpan() {
        if (aMap == null || startPoint == null || endPoint == null) {
            return;
        }
        LatLngBounds.Builder builder = LatLngBounds.builder().include(startPoint).include(endPoint);
        for (Polyline polyline : polylines) {
            for (LatLng point : polyline.getPoints()) {
                builder.include(point);
            }
        }
        aMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
    }

    protected void addPolyline(PolylineOptions options) {
        if (aMap == null || options == null) {
            return;
        }
        Polyline polyline = aMap.addPolyline(options);
        if (polyline != null) {
            polylines.add(polyline);
        }
    }

    protected int getRouteColor() {
        return Color.parseColor("#537edc");
    }

    public float getWidth() {
        return 18f;
    }
}
