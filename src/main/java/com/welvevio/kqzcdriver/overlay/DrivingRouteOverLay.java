/*
 * Draws a navigation path on an AMap as one textured polyline. The constructor stores the map and
 * path and converts the NaviLatLng start and end into LatLng, using the inherited aMap, startPoint
 * and endPoint fields. drawRoute rebuilds the polyline options and checks its preconditions. It
 * then adds the start point, every path coordinate and the end point, in that order. Finally it
 * hands the options to the inherited addPolyline.
 */
package com.welvevio.kqzcdriver.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.route.TMC;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverLay extends RouteOverlay {

    private AMapNaviPath naviPath;
    private boolean routeVisible = true;
    private float width = 25;
    private List<LatLng> routePoints;
    private List<TMC> trafficList;
    private Context context;
    private PolylineOptions polylineOptions, trafficPolylineOptions;


    public DrivingRouteOverLay(Context context, AMap amap, AMapNaviPath path,
                               NaviLatLng start, NaviLatLng end) {
        super(context);
        this.context = context;
        this.aMap = amap;
        this.naviPath = path;
        startPoint = new LatLng(start.getLatitude(), start.getLongitude());
        endPoint = new LatLng(end.getLatitude(), end.getLongitude());
    }

    public void setRouteVisible(boolean visible) {
        this.routeVisible = visible;
    }

    @Override
    public float getWidth() {
        return width;
    }

    public void setWidth(float newWidth) {
        width = newWidth;
    }

    /**
     * Options are rebuilt before the guards, so each call starts from an empty point list. Nothing
     * is drawn if the map is null, the width is 0, visibility is off or the path is null. Any
     * Throwable is printed and swallowed, so callers never see a failure.
     */
    public void drawRoute() {
        buildPolylineOptions();
        try {
            if (aMap == null) {
                return;
            }
            if (width == 0) {
                return;
            }
            if (!routeVisible) {
                return;
            }
            if (naviPath == null) {
                return;
            }
            // routePoints holds only the path coordinates, without the start and end points that
            // the polyline gets.
            routePoints = new ArrayList<>();
            trafficList = new ArrayList<>();
            List<NaviLatLng> coords = naviPath.getCoordList();
            // route line points
            polylineOptions.add(startPoint);
            for (NaviLatLng p : coords) {
                polylineOptions.add(new LatLng(p.getLatitude(), p
                        .getLongitude()));
                routePoints.add(new LatLng(p.getLatitude(), p.getLongitude()));
            }
            polylineOptions.add(endPoint);
            addPolylineToMap();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Width comes from getWidth, so setWidth must be called before drawRoute to take effect. Color
     * comes from getRouteColor, and the line is textured from a bundled asset image.
     */
    private void buildPolylineOptions() {
        polylineOptions = null;
        polylineOptions = new PolylineOptions();
        polylineOptions.color(getRouteColor()).width(getWidth());
        polylineOptions.setCustomTexture(BitmapDescriptorFactory
                .fromAsset("tracelinetexture.png"));
    }

    private void addPolylineToMap() {
        addPolyline(polylineOptions);
    }

}
