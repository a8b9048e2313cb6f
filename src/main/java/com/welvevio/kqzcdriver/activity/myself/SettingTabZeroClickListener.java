/*
 * Switches the order-taking settings screen to its first tab by writing straight into the
 * activity's package-visible views and resources, so those fields must be set up before any tap
 * can arrive.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.view.View;

import com.welvevio.kqzcdriver.R;

/**
 * The tab of the order-taking settings: shows its panel, hides the other two and marks the tab.
 */
class SettingTabZeroClickListener implements View.OnClickListener {
    private final ReceiveOrderSettingActivity activity;

    SettingTabZeroClickListener(ReceiveOrderSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.tab0Container.setVisibility(View.VISIBLE);
        activity.tab1Layout.setVisibility(View.GONE);
        activity.tab2Layout.setVisibility(View.GONE);
        // Only the first label takes the highlight colour; the other two are set back to the plain
        // one, so whichever tab was marked before is cleared.
        activity.tab0Text.setTextColor(activity.resources.getColor(R.color.color_f85b5b));
        activity.tab1Text.setTextColor(activity.resources.getColor(R.color.color_333333));
        activity.tab2Text.setTextColor(activity.resources.getColor(R.color.color_333333));
    }
}
