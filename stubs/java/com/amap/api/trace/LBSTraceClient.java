// Stand-in for the vendor SDK class com.amap.api.trace.LBSTraceClient (AMap trace correction): answers
// a correction request from the points it is given, with no road matching: the corrected line is the
// points themselves, in order, and its distance is the haversine sum of consecutive points (metres).
// The waiting time is the time spent on segments slower than 1 m/s (seconds). Results are posted to
// the listener on the main looper: onTraceProcessing (one batch, index 0) then onFinished; fewer than
// two points give onRequestFailed. The coordinate type is not used (no conversion is done).
package com.amap.api.trace;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LBSTraceClient {

    /** Segments slower than this (m/s) count as waiting. */
    static final double WAITING_SPEED_MPS = 1.0;

    private static LBSTraceClient instance;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public LBSTraceClient(Context context) {
    }

    public static synchronized LBSTraceClient getInstance(Context context) {
        if (instance == null) {
            instance = new LBSTraceClient(context);
        }
        return instance;
    }

    public void queryProcessedTrace(final int lineId, List<TraceLocation> locations, int coordType,
                                    final TraceListener listener) {
        if (listener == null) {
            return;
        }
        final List<TraceLocation> points = new ArrayList<>();
        if (locations != null) {
            for (TraceLocation t : locations) {
                if (t != null) {
                    points.add(t);
                }
            }
        }
        if (points.size() < 2) {
            final String error = "too few trace points: " + points.size();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRequestFailed(lineId, error);
                }
            });
            return;
        }
        final List<LatLng> line = new ArrayList<>(points.size());
        double distance = 0;
        double waitingMs = 0;
        for (int i = 0; i < points.size(); i++) {
            TraceLocation t = points.get(i);
            LatLng p = new LatLng(t.getLatitude(), t.getLongitude());
            if (i > 0) {
                double d = AMapUtils.calculateLineDistance(line.get(i - 1), p);
                distance += d;
                long dt = t.getTime() - points.get(i - 1).getTime();
                if (dt > 0 && d / (dt / 1000.0) < WAITING_SPEED_MPS) {
                    waitingMs += dt;
                }
            }
            line.add(p);
        }
        final List<LatLng> result = Collections.unmodifiableList(line);
        final int meters = (int) Math.round(distance);
        final int waitingSeconds = (int) Math.round(waitingMs / 1000.0);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onTraceProcessing(lineId, 0, new ArrayList<>(result));
                listener.onFinished(lineId, new ArrayList<>(result), meters, waitingSeconds);
            }
        });
    }
}
