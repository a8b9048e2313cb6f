package com.welvevio.kqzcdriver.activity;

import android.view.View;
import android.widget.AdapterView;

/**
 * Hands the welcome gallery's selection to the welcome screen, which tracks the page on show.
 */
class GalleryItemSelectListener implements AdapterView.OnItemSelectedListener {
    private final UsualActivity activity;

    GalleryItemSelectListener(UsualActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        activity.onItemSelected(parent, view, position, id);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        activity.onNothingSelected(parent);
    }
}
