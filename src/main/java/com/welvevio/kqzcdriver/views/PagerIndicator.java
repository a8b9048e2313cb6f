/*
 * Defines an indicator bound to a ViewPager that listens to page changes and accepts a further
 * listener for them.
 */
package com.welvevio.kqzcdriver.views;

import android.support.v4.view.ViewPager;

/**
 * 分页指示器
 */
public interface PagerIndicator extends ViewPager.OnPageChangeListener {
	void setViewPager(ViewPager view);
	void setCurrentItem(int item);
	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
	void setViewPagerAndPosition(ViewPager view, int initialPosition);
	void reset();
}
