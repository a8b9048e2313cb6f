// Stand-in for the vendor SDK class com.amap.api.navi.AMapNavi (AMap navigation): a small navigation
// engine with no road data. A "route" is the straight line through start, way points and end; its
// length is the haversine sum in metres and its time comes from a fixed speed (10 m/s). All listener
// callbacks run on the main looper, after the call that causes them:
//  - addAMapNaviListener: onInitNaviSuccess to that listener;
//  - calculateDriveRoute / reCalculateRoute: onCalculateRouteSuccess() and onCalculateRouteSuccess(int[])
//    (getNaviPath() then returns the route), or onCalculateRouteFailure(3 = bad start, 6 = bad end);
//  - startNavi(type): onStartNavi(type) and a first onNaviInfoUpdate for the whole route. In emulator
//    mode (2) the car then drives the route at the emulator speed, one step per second
//    (onLocationChange, onNaviInfoUpdate, onArrivedWayPoint), ending with onArriveDestination and
//    onEndEmulatorNavi. In GPS mode (1) progress comes from the host's GPS fixes (LocationManager):
//    each fix gives onLocationChange and onNaviInfoUpdate, and a fix within 50 m of the end gives
//    onArriveDestination;
//  - startGPS: the engine reports every GPS fix as onLocationChange (speed in km/h), also outside
//    navigation; stopGPS ends that.
// Everything else is plain state.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapNaviStaticInfo;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.autonavi.tbt.NaviStaticInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AMapNavi {

    /** Navigation types for startNavi. */
    static final int NAVI_TYPE_GPS = 1;
    static final int NAVI_TYPE_EMULATOR = 2;

    /** Route-calculation error codes reported by this engine. */
    static final int ERROR_START_POINT = 3;
    static final int ERROR_END_POINT = 6;

    /** Speed used for route times, in metres per second. */
    static final double ROUTE_SPEED_MPS = 10.0;
    /** A GPS fix this close (metres) to the end, or to a way point, reaches it. */
    static final double ARRIVAL_RADIUS_M = 50.0;
    /** Time between two emulator steps, in milliseconds. */
    static final long EMULATOR_STEP_MS = 1000L;
    /** Emulator speed in km/h until setEmulatorNaviSpeed is called. */
    static final int DEFAULT_EMULATOR_SPEED_KMH = 60;
    /** GPS update interval requested from the LocationManager, in milliseconds. */
    static final long GPS_INTERVAL_MS = 1000L;
    /** Icon type of the stand-in's only manoeuvre: straight on to the next point. */
    static final int ICON_STRAIGHT = 9;
    static final String NEXT_NAME_DESTINATION = "目的地";
    static final String NEXT_NAME_WAY_POINT = "途经点";

    private static AMapNavi instance;

    private interface Event {
        void send(AMapNaviListener listener);
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<AMapNaviListener> listeners = new CopyOnWriteArrayList<>();
    private final LocationListener gpsListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            onGpsFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };
    private final Runnable emulatorStep = new Runnable() {
        @Override
        public void run() {
            stepEmulator();
        }
    };

    private boolean destroyed;
    private boolean useInnerVoice;
    private int emulatorSpeedKmh = DEFAULT_EMULATOR_SPEED_KMH;

    private AMapNaviPath path;
    private int lastPathId;
    private NaviLatLng requestStart;
    private NaviLatLng requestEnd;
    private List<NaviLatLng> requestWayPoints = new ArrayList<>();

    private boolean gpsRequested;
    private boolean gpsRegistered;
    private Location lastFix;

    private boolean navigating;
    private int naviType;
    private int nextVertex;
    private double emulatorTravelled;

    private AMapNavi(Context context) {
        Context app = context != null ? context.getApplicationContext() : null;
        this.context = app != null ? app : context;
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi(context);
        }
        return instance;
    }

    // ---- listeners -------------------------------------------------------------------------

    public void addAMapNaviListener(final AMapNaviListener listener) {
        if (listener == null || listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listeners.contains(listener)) {
                    listener.onInitNaviSuccess();
                }
            }
        });
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    // ---- settings --------------------------------------------------------------------------

    public void setUseInnerVoice(boolean useInnerVoice) {
        this.useInnerVoice = useInnerVoice;
    }

    /** Speed of the emulated drive, in km/h. */
    public void setEmulatorNaviSpeed(int speedKmh) {
        this.emulatorSpeedKmh = speedKmh;
    }

    /**
     * Packs the route preferences into a strategy value for calculateDriveRoute (one bit per flag,
     * in argument order). Avoiding and preferring motorways at once is rejected.
     */
    public int strategyConvert(boolean avoidCongestion, boolean avoidSpeed, boolean avoidCost,
                               boolean avoidHighway, boolean prioritiseHighway) {
        if (avoidHighway && prioritiseHighway) {
            throw new IllegalArgumentException("cannot both avoid and prefer motorways");
        }
        int strategy = 0;
        if (avoidCongestion) {
            strategy |= 1;
        }
        if (avoidSpeed) {
            strategy |= 1 << 1;
        }
        if (avoidCost) {
            strategy |= 1 << 2;
        }
        if (avoidHighway) {
            strategy |= 1 << 3;
        }
        if (prioritiseHighway) {
            strategy |= 1 << 4;
        }
        return strategy;
    }

    // ---- GPS -------------------------------------------------------------------------------

    /** Starts reporting the host's GPS fixes; returns whether GPS updates are registered. */
    public boolean startGPS() {
        gpsRequested = true;
        updateGpsRegistration();
        final boolean enabled = isGpsEnabled();
        post(new Event() {
            @Override
            public void send(AMapNaviListener l) {
                l.onGpsOpenStatus(enabled);
            }
        });
        return gpsRegistered;
    }

    public boolean stopGPS() {
        gpsRequested = false;
        updateGpsRegistration();
        return true;
    }

    // ---- routes ----------------------------------------------------------------------------

    /**
     * Computes the straight-line route from the first start point (or, when there is none, the last
     * GPS fix) through the way points to the first end point. The result is reported asynchronously.
     */
    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to,
                                       List<NaviLatLng> wayPoints, int strategy) {
        NaviLatLng start = first(from);
        if (start == null && lastFix != null) {
            start = new NaviLatLng(lastFix.getLatitude(), lastFix.getLongitude());
        }
        List<NaviLatLng> way = new ArrayList<>();
        if (wayPoints != null) {
            for (NaviLatLng p : wayPoints) {
                if (isValid(p)) {
                    way.add(p);
                }
            }
        }
        return request(start, first(to), way);
    }

    /** Computes the route from the car's last GPS fix through the way points to the first end point. */
    public boolean calculateDriveRoute(List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        return calculateDriveRoute(null, to, wayPoints, strategy);
    }

    /** Computes the last requested route again, from the car's latest GPS fix when there is one. */
    public boolean reCalculateRoute(int strategy) {
        if (requestEnd == null) {
            return false;
        }
        NaviLatLng start = lastFix != null
                ? new NaviLatLng(lastFix.getLatitude(), lastFix.getLongitude()) : requestStart;
        return request(start, requestEnd, requestWayPoints);
    }

    /** The route of the last successful calculation, or null. */
    public AMapNaviPath getNaviPath() {
        return path;
    }

    private boolean request(NaviLatLng start, NaviLatLng end, List<NaviLatLng> way) {
        if (destroyed) {
            return false;
        }
        if (!isValid(start)) {
            postFailure(ERROR_START_POINT);
            return false;
        }
        if (!isValid(end)) {
            postFailure(ERROR_END_POINT);
            return false;
        }
        requestStart = start;
        requestEnd = end;
        requestWayPoints = new ArrayList<>(way);
        List<NaviLatLng> coords = new ArrayList<>();
        coords.add(copy(start));
        for (NaviLatLng p : way) {
            coords.add(copy(p));
        }
        coords.add(copy(end));
        double length = 0;
        for (int i = 1; i < coords.size(); i++) {
            length += distance(coords.get(i - 1), coords.get(i));
        }
        final AMapNaviPath computed = new AMapNaviPath(coords, (int) Math.round(length),
                (int) Math.round(length / ROUTE_SPEED_MPS));
        final int[] ids = {++lastPathId};
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                endGuidance();
                path = computed;
                for (AMapNaviListener l : listeners) {
                    l.onCalculateRouteSuccess();
                    l.onCalculateRouteSuccess(ids.clone());
                }
            }
        });
        return true;
    }

    private void postFailure(final int code) {
        post(new Event() {
            @Override
            public void send(AMapNaviListener l) {
                l.onCalculateRouteFailure(code);
            }
        });
    }

    // ---- guidance --------------------------------------------------------------------------

    /** Starts guidance on the current route: 1 = GPS, 2 = emulator. False when there is no route. */
    public boolean startNavi(final int type) {
        if (destroyed || path == null) {
            return false;
        }
        endGuidance();
        navigating = true;
        naviType = type;
        nextVertex = 1;
        emulatorTravelled = 0;
        updateGpsRegistration();
        final AMapNaviPath route = path;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || !navigating || path != route) {
                    return;
                }
                for (AMapNaviListener l : listeners) {
                    l.onStartNavi(type);
                }
                sendInfo(route.getStartPoint());
                if (naviType == NAVI_TYPE_EMULATOR) {
                    handler.postDelayed(emulatorStep, EMULATOR_STEP_MS);
                }
            }
        });
        return true;
    }

    public void stopNavi() {
        endGuidance();
    }

    /** Stops everything, forgets the listeners and releases the instance. */
    public void destroy() {
        endGuidance();
        gpsRequested = false;
        updateGpsRegistration();
        listeners.clear();
        handler.removeCallbacksAndMessages(null);
        destroyed = true;
        path = null;
        synchronized (AMapNavi.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void endGuidance() {
        handler.removeCallbacks(emulatorStep);
        if (navigating) {
            navigating = false;
            updateGpsRegistration();
        }
    }

    private void stepEmulator() {
        if (destroyed || !navigating || path == null) {
            return;
        }
        List<NaviLatLng> coords = path.getCoordList();
        double speedMps = Math.max(1, emulatorSpeedKmh) / 3.6;
        emulatorTravelled += speedMps * EMULATOR_STEP_MS / 1000.0;
        // Locate the car on the polyline.
        double before = 0;
        int seg = 1;
        while (seg < coords.size() - 1
                && before + distance(coords.get(seg - 1), coords.get(seg)) <= emulatorTravelled) {
            before += distance(coords.get(seg - 1), coords.get(seg));
            seg++;
        }
        NaviLatLng a = coords.get(seg - 1);
        NaviLatLng b = coords.get(seg);
        double segLength = distance(a, b);
        double f = segLength > 0 ? Math.min(1.0, (emulatorTravelled - before) / segLength) : 1.0;
        NaviLatLng pos = new NaviLatLng(a.getLatitude() + f * (b.getLatitude() - a.getLatitude()),
                a.getLongitude() + f * (b.getLongitude() - a.getLongitude()));
        boolean arrived = emulatorTravelled >= path.getAllLength();
        if (arrived) {
            pos = copy(path.getEndPoint());
        }

        AMapNaviLocation loc = new AMapNaviLocation();
        loc.setCoord(pos);
        loc.setBearing((float) bearing(a, b));
        loc.setSpeed(Math.max(1, emulatorSpeedKmh));
        loc.setAccuracy(0f);
        loc.setTime(System.currentTimeMillis());
        loc.setMatchNaviPath(true);
        sendLocation(loc);

        while (nextVertex < seg || (arrived && nextVertex < coords.size() - 1)) {
            reachWayPoint();
        }
        if (arrived) {
            arrive();
            return;
        }
        sendInfo(pos);
        handler.postDelayed(emulatorStep, EMULATOR_STEP_MS);
    }

    private void onGpsFix(Location fix) {
        if (destroyed || fix == null) {
            return;
        }
        lastFix = fix;
        NaviLatLng pos = new NaviLatLng(fix.getLatitude(), fix.getLongitude());
        boolean guiding = navigating && naviType == NAVI_TYPE_GPS && path != null;
        AMapNaviLocation loc = new AMapNaviLocation();
        loc.setCoord(pos);
        loc.setBearing(fix.getBearing());
        loc.setSpeed(fix.getSpeed() * 3.6f);
        loc.setAccuracy(fix.getAccuracy());
        loc.setTime(fix.getTime());
        loc.setMatchNaviPath(guiding);
        sendLocation(loc);
        if (!guiding) {
            return;
        }
        List<NaviLatLng> coords = path.getCoordList();
        int last = coords.size() - 1;
        while (nextVertex < last && distance(pos, coords.get(nextVertex)) <= ARRIVAL_RADIUS_M) {
            reachWayPoint();
        }
        if (nextVertex >= last && distance(pos, coords.get(last)) <= ARRIVAL_RADIUS_M) {
            arrive();
            return;
        }
        sendInfo(pos);
    }

    private void reachWayPoint() {
        final int index = nextVertex - 1;
        nextVertex++;
        for (AMapNaviListener l : listeners) {
            l.onArrivedWayPoint(index);
        }
    }

    private void arrive() {
        boolean emulated = naviType == NAVI_TYPE_EMULATOR;
        endGuidance();
        for (AMapNaviListener l : listeners) {
            l.onArriveDestination();
            l.onArriveDestination(new NaviStaticInfo());
            l.onArriveDestination(new AMapNaviStaticInfo());
        }
        if (emulated) {
            for (AMapNaviListener l : listeners) {
                l.onEndEmulatorNavi();
            }
        }
    }

    private void sendLocation(AMapNaviLocation loc) {
        for (AMapNaviListener l : listeners) {
            l.onLocationChange(loc);
        }
    }

    /** Reports what is left of the route from the given position. */
    private void sendInfo(NaviLatLng pos) {
        if (path == null || pos == null) {
            return;
        }
        List<NaviLatLng> coords = path.getCoordList();
        int last = coords.size() - 1;
        int target = Math.min(Math.max(nextVertex, 1), last);
        NaviLatLng next = coords.get(target);
        double step = distance(pos, next);
        double remaining = step;
        for (int i = target; i < last; i++) {
            remaining += distance(coords.get(i), coords.get(i + 1));
        }
        NaviInfo info = new NaviInfo();
        info.setPathRetainDistance((int) Math.round(remaining));
        info.setPathRetainTime((int) Math.round(remaining / ROUTE_SPEED_MPS));
        info.setCurStepRetainDistance((int) Math.round(step));
        info.setIconType(ICON_STRAIGHT);
        info.setNextRoadName(target == last ? NEXT_NAME_DESTINATION : NEXT_NAME_WAY_POINT);
        info.setDirection((int) Math.round(bearing(pos, next)) % 360);
        AMapNaviInfo legacy = new AMapNaviInfo();
        for (AMapNaviListener l : listeners) {
            l.onNaviInfoUpdate(info);
            l.onNaviInfoUpdated(legacy);
        }
    }

    // ---- helpers ---------------------------------------------------------------------------

    private void post(final Event event) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                for (AMapNaviListener l : listeners) {
                    event.send(l);
                }
            }
        });
    }

    private void updateGpsRegistration() {
        boolean need = !destroyed
                && (gpsRequested || (navigating && naviType == NAVI_TYPE_GPS));
        LocationManager lm = locationManager();
        if (need && !gpsRegistered && lm != null) {
            try {
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, GPS_INTERVAL_MS, 0f,
                        gpsListener, Looper.getMainLooper());
                gpsRegistered = true;
                Location last = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (last != null && lastFix == null) {
                    lastFix = last;
                }
            } catch (RuntimeException e) {
                // No permission or no GPS provider: no fixes.
            }
        } else if (!need && gpsRegistered) {
            gpsRegistered = false;
            if (lm != null) {
                try {
                    lm.removeUpdates(gpsListener);
                } catch (RuntimeException e) {
                    // Already gone.
                }
            }
        }
    }

    private boolean isGpsEnabled() {
        LocationManager lm = locationManager();
        if (lm == null) {
            return false;
        }
        try {
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (RuntimeException e) {
            return false;
        }
    }

    private LocationManager locationManager() {
        if (context == null) {
            return null;
        }
        try {
            return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static NaviLatLng first(List<NaviLatLng> points) {
        if (points == null || points.isEmpty()) {
            return null;
        }
        return points.get(0);
    }

    private static boolean isValid(NaviLatLng p) {
        return p != null
                && !Double.isNaN(p.getLatitude()) && !Double.isNaN(p.getLongitude())
                && Math.abs(p.getLatitude()) <= 90 && Math.abs(p.getLongitude()) <= 180;
    }

    private static NaviLatLng copy(NaviLatLng p) {
        return new NaviLatLng(p.getLatitude(), p.getLongitude());
    }

    private static double distance(NaviLatLng a, NaviLatLng b) {
        return AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                new LatLng(b.getLatitude(), b.getLongitude()));
    }

    /** Initial compass bearing from a to b, in degrees [0, 360). */
    private static double bearing(NaviLatLng a, NaviLatLng b) {
        double p1 = Math.toRadians(a.getLatitude());
        double p2 = Math.toRadians(b.getLatitude());
        double dl = Math.toRadians(b.getLongitude() - a.getLongitude());
        double y = Math.sin(dl) * Math.cos(p2);
        double x = Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl);
        double deg = Math.toDegrees(Math.atan2(y, x));
        return (deg + 360) % 360;
    }
}
