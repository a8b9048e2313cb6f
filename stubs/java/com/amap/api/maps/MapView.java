// Stand-in for the vendor SDK class com.amap.api.maps.MapView (AMap 3D map): a plain FrameLayout that
// renders no map. It owns an AMap model (getMap), follows the lifecycle calls, keeps the camera across
// saved state, and passes touches to the map's OnMapTouchListener.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class MapView extends FrameLayout {

    private static final String KEY_LAT = "com.amap.api.maps.MapView.cameraLat";
    private static final String KEY_LNG = "com.amap.api.maps.MapView.cameraLng";
    private static final String KEY_ZOOM = "com.amap.api.maps.MapView.cameraZoom";

    private AMap map;
    private boolean created;
    private boolean resumed;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this);
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        created = true;
        destroyed = false;
        restoreCamera(getMap(), savedInstanceState);
    }

    /**
     * Only sets a flag and draws nothing, whereas the SDK's MapView resumes its map rendering
     * here.
     */
    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    /**
     * Only flags the view as destroyed, so the AMap from getMap stays usable, whereas the SDK's
     * MapView releases its map and rendering resources here.
     */
    public void onDestroy() {
        resumed = false;
        destroyed = true;
    }

    public void onSaveInstanceState(Bundle outState) {
        saveCamera(map, outState);
    }

    public boolean isCreated() {
        return created;
    }

    public boolean isResumed() {
        return resumed;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        getMap().dispatchTouch(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    static void saveCamera(AMap map, Bundle outState) {
        if (map == null || outState == null) {
            return;
        }
        CameraPosition camera = map.getCameraPosition();
        if (camera.target != null) {
            outState.putDouble(KEY_LAT, camera.target.latitude);
            outState.putDouble(KEY_LNG, camera.target.longitude);
        }
        outState.putFloat(KEY_ZOOM, camera.zoom);
    }

    static void restoreCamera(AMap map, Bundle state) {
        if (state == null || !state.containsKey(KEY_ZOOM)) {
            return;
        }
        LatLng target = state.containsKey(KEY_LAT)
                ? new LatLng(state.getDouble(KEY_LAT), state.getDouble(KEY_LNG)) : null;
        map.setCamera(target, state.getFloat(KEY_ZOOM));
    }
}
