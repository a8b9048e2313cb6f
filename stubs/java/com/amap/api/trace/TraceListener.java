// Stand-in for the vendor SDK interface com.amap.api.trace.TraceListener (AMap trace correction): the
// results of LBSTraceClient.queryProcessedTrace, delivered on the main thread.
package com.amap.api.trace;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public interface TraceListener {

    /** The request could not be processed. */
    void onRequestFailed(int lineId, String errorInfo);

    /** A batch of corrected points (index = batch number). */
    void onTraceProcessing(int lineId, int index, List<LatLng> segment);

    /** The whole corrected line, its length in metres and its waiting time in seconds. */
    void onFinished(int lineId, List<LatLng> linePoints, int distance, int waitingTime);
}
