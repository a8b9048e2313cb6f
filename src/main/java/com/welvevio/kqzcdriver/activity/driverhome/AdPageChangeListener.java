package com.welvevio.kqzcdriver.activity.driverhome;

import android.support.v4.view.ViewPager;

/**
 * Follows the pages of the driver home's banner. The dots under it only count the pages, so a
 * change of page needs nothing else.
 */
class AdPageChangeListener implements ViewPager.OnPageChangeListener {
    AdPageChangeListener(DriverHomeActivity activity) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
