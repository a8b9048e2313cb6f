/*
 * Sizes a ListView tall enough for all its rows, so it can sit inside a dialog or other scrolling
 * container without scrolling itself.
 */
package com.welvevio.kqzcdriver.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

public class NoScrollListView extends ListView {

	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		/***
		 * 重写此方法，让ListView高度可以全部显示
		 */
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	@Override
	public void smoothScrollBy(int distance, int duration) {
		super.smoothScrollBy(distance, duration);
	}

}
