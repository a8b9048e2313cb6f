// Stand-in for the vendor SDK class com.amap.api.maps.AMap (AMap 3D map): the map model behind a
// MapView / AMapNaviView. Renders nothing; holds the markers, polylines, camera and settings the app
// sets, and passes touches on the owning view to the OnMapTouchListener.
package com.amap.api.maps;

import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap {

    /** Receives the touch events on the map. */
    public interface OnMapTouchListener {
        void onTouch(MotionEvent motionEvent);
    }

    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;
    private static final float DEFAULT_ZOOM = 10f;

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Marker.Owner markerOwner = new Marker.Owner() {
        @Override
        public void onRemoved(Marker marker) {
            markers.remove(marker);
        }
    };
    private final Polyline.Owner polylineOwner = new Polyline.Owner() {
        @Override
        public void onRemoved(Polyline polyline) {
            polylines.remove(polyline);
        }
    };
    private OnMapTouchListener touchListener;
    private int myLocationType;
    private LatLng cameraTarget;
    private float cameraZoom = DEFAULT_ZOOM;

    /** A map model for the given view (used for its size when fitting a box); the view may be null. */
    public AMap(View view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        this.touchListener = listener;
    }

    /** Hands a touch on the owning view to the touch listener, if any. */
    public void dispatchTouch(MotionEvent event) {
        OnMapTouchListener l = touchListener;
        if (l != null && event != null) {
            l.onTouch(event);
        }
    }

    public void setMyLocationType(int type) {
        this.myLocationType = type;
    }

    public int getMyLocationType() {
        return myLocationType;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markerOwner, options);
        markers.add(marker);
        return marker;
    }

    /** The markers currently on the map, in the order they were added. */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(polylineOwner, options);
        polylines.add(polyline);
        return polyline;
    }

    /** The polylines currently on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    /** Removes every marker and polyline. */
    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public void moveCamera(CameraUpdate update) {
        apply(update);
    }

    /** Nothing is animated: the camera takes its new position at once. */
    public void animateCamera(CameraUpdate update) {
        apply(update);
    }

    public CameraPosition getCameraPosition() {
        return new CameraPosition(cameraTarget, cameraZoom);
    }

    /** Restores a camera saved earlier (used by the map views' saved state). */
    void setCamera(LatLng target, float zoom) {
        this.cameraTarget = target;
        this.cameraZoom = clampZoom(zoom);
    }

    private void apply(CameraUpdate update) {
        if (update == null) {
            return;
        }
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            cameraTarget = new LatLng((b.southwest.latitude + b.northeast.latitude) / 2,
                    (b.southwest.longitude + b.northeast.longitude) / 2);
            Float fit = zoomToFit(b, update.padding);
            if (fit != null) {
                cameraZoom = fit;
            }
            return;
        }
        if (update.target != null) {
            cameraTarget = update.target;
        }
        if (update.zoom != null) {
            cameraZoom = clampZoom(update.zoom);
        }
    }

    /**
     * The largest zoom at which the box fits the view (Web Mercator, 256-pixel tiles), or null when
     * the view has no size yet or the box is a single point.
     */
    private Float zoomToFit(LatLngBounds b, int padding) {
        if (view == null) {
            return null;
        }
        double w = view.getWidth() - 2.0 * padding;
        double h = view.getHeight() - 2.0 * padding;
        if (w <= 0 || h <= 0) {
            return null;
        }
        double lngFraction = (b.northeast.longitude - b.southwest.longitude) / 360.0;
        double latFraction = Math.abs(mercatorY(b.northeast.latitude) - mercatorY(b.southwest.latitude))
                / (2 * Math.PI);
        double zoom = Double.POSITIVE_INFINITY;
        if (lngFraction > 0) {
            zoom = Math.min(zoom, log2(w / (256.0 * lngFraction)));
        }
        if (latFraction > 0) {
            zoom = Math.min(zoom, log2(h / (256.0 * latFraction)));
        }
        if (Double.isInfinite(zoom)) {
            return null;
        }
        return clampZoom((float) zoom);
    }

    private static double mercatorY(double latDeg) {
        double lat = Math.toRadians(Math.max(-85.0, Math.min(85.0, latDeg)));
        return Math.log(Math.tan(Math.PI / 4 + lat / 2));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    private static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
