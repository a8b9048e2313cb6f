package com.welvevio.kqzcdriver.adapter;

import android.content.Context;

/**
 * Rows of a label and its value (a timed ride's details, the GPS readings): the rows of
 * InfoListAdapter, whose style they take.
 */
public class GpsInfoAdapter extends InfoListAdapter {

    public GpsInfoAdapter(Context context, String[] names, String[] values, int style) {
        super(context, names, values, style);
    }
}
