package com.welvevio.kqzcdriver.adapter;

import android.content.Context;

/**
 * Menu rows of a name and its value (the driver's passengers and service): the rows of
 * InfoListAdapter, whose style they take.
 */
public class NameValueAdapter extends InfoListAdapter {

    public NameValueAdapter(Context context, String[] names, String[] values, int style) {
        super(context, names, values, style);
    }
}
