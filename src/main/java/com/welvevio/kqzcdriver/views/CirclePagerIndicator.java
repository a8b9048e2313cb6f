package com.welvevio.kqzcdriver.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆点分页指示器
 * Draws one circle per real page in a row, the current page filled and the others outlined. The
 * pager may hold several copies of the pages (BannerView holds three), so a page index is taken
 * modulo the real size given by setViewPagerRealSize.
 */
public class CirclePagerIndicator extends View implements PagerIndicator {

	private static final int FILL_COLOR = 0xFFFFFFFF;
	private static final int STROKE_COLOR = 0xCCFFFFFF;

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private final float gap;

	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * 实际页数
	 */
	private int realSize;
	/**
	 * Index of the pager's current page, as the pager counts it.
	 */
	private int currentPage;

	public CirclePagerIndicator(Context context) {
		this(context, null);
	}

	public CirclePagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		radius = 3.5f * density;
		gap = 8 * density;
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(FILL_COLOR);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(density);
		strokePaint.setColor(STROKE_COLOR);
		int padding = (int) (8 * density);
		setPadding(padding, padding, padding, padding);
	}

	/**
	 * Number of circles. Call before setViewPager; a size of 0 or less falls back to the
	 * adapter's page count.
	 */
	public void setViewPagerRealSize(int size) {
		realSize = size;
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPager(ViewPager view) {
		// Removing first means attaching the same pager again does not register this twice.
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		viewPager = view;
		viewPager.addOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	public void setViewPagerAndPosition(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		if (viewPager != null) {
			viewPager.setCurrentItem(item);
		}
		currentPage = item;
		invalidate();
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	/**
	 * Rereads the pager's current page and redraws, after its adapter or the real size changed.
	 */
	@Override
	public void reset() {
		currentPage = viewPager == null ? 0 : viewPager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	private int getCount() {
		if (realSize > 0) {
			return realSize;
		}
		if (viewPager != null && viewPager.getAdapter() != null) {
			return viewPager.getAdapter().getCount();
		}
		return 0;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getCount();
		float stroke = strokePaint.getStrokeWidth();
		int width = getPaddingLeft() + getPaddingRight();
		if (count > 0) {
			width += (int) Math.ceil(count * (2 * radius + stroke) + (count - 1) * gap);
		}
		int height = getPaddingTop() + getPaddingBottom() + (int) Math.ceil(2 * radius + stroke);
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		if (count <= 0) {
			return;
		}
		float stroke = strokePaint.getStrokeWidth();
		float step = 2 * radius + stroke + gap;
		float rowWidth = count * (2 * radius + stroke) + (count - 1) * gap;
		// The row is centred in the space inside the padding.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		int selected = currentPage % count;
		for (int i = 0; i < count; i++) {
			float cx = left + stroke / 2 + radius + i * step;
			if (i == selected) {
				canvas.drawCircle(cx, cy, radius + stroke / 2, fillPaint);
			} else {
				canvas.drawCircle(cx, cy, radius, strokePaint);
			}
		}
	}
}
