/*
 * Runs an auto-scrolling image carousel. It reads a JSONArray of objects, each holding an "image"
 * URL, into a ViewPager. With more than one item it exposes three times as many pages, so swiping
 * can wrap around. A Timer task advances currentPosition on a background thread and posts
 * setCurrentItem to the Activity's UI thread. Touching the pager pauses the advance. The adapter's
 * finishUpdate snaps the end pages back toward the middle. The indicator is told the real item
 * count, so it shows one dot per image.
 */
package com.welvevio.kqzcdriver.views;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.welvevio.kqzcdriver.R;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;

public final class BannerView extends RelativeLayout implements View.OnTouchListener {

	// 当前索引
	private int currentPosition = 0;

	// 用户是否触摸图片
	private boolean userTouching = false;

	private ViewPager viewPager;
	private CirclePagerIndicator indicator;
	/**
	 * The Timer is created once per view. After stopScroll cancels it, it cannot schedule again,
	 * so setImages with more than one item would then throw IllegalStateException.
	 */
	private Timer timer = new Timer();
	/**
	 * 每页切换时间ms
	 */
	private int interval = 0;
	/**
	 * ViewPager页面个数 当只有一个item的时候 pageCount =1,当有多个item的时候pageCount = itemCount * 3
	 */
	private int pageCount;
	/**
	 * 实际item个数
	 */
	private int itemCount;
	private TimerTask scrollTask;
	private BannerViewPagerAdapter adapter;
	private OnClickListener clickListener;
	private JSONArray images;

	public BannerView(Context context) {
		super(context);
		initView(context);
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void stopScroll()
	{
		timer.cancel();
	}

	@SuppressWarnings("deprecation")
	public void setImages(JSONArray images, int interval) {
		this.interval = interval;
		this.images = images;
		// images must be non-null.
		itemCount = this.images.length();

		// 有多个item,算3个值的大小作为图片页个数
		if (itemCount > 1) {
			// Example: 4 items give 12 pages, and page p shows item p % 4.
			pageCount = itemCount * 3;
			scrollTask = new TimerTask() {
				@Override
				public void run() {
					if (!userTouching) {
						// Example with 4 items: position 10 becomes 11, which is pageCount - 1.
						// The UI code then jumps to page 3 without animation. Page 3 shows item 3,
						// the same image as page 11, so nothing visibly changes.
						currentPosition = (currentPosition + 1) % pageCount; // 循环轮播
						((Activity) getContext()).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// 停留在第1组的最后一个图片处
								if (currentPosition == pageCount - 1) {
									viewPager.setCurrentItem(itemCount - 1, false);
								} else {
									viewPager.setCurrentItem(currentPosition);
								}
							}

						});
					}
				}
			};
			// Timer.schedule needs interval > 0. The first advance comes after one interval and
			// then repeats every interval.
			timer.schedule(scrollTask, interval, interval);
		} else {
			// With 0 or 1 item, no timer runs and nothing wraps.
			pageCount = itemCount;
		}

		adapter = new BannerViewPagerAdapter();
		viewPager.setAdapter(adapter);
		// The adapter is registered through the indicator, so swipes update currentPosition via
		// onPageSelected.
		indicator.setViewPagerRealSize(itemCount);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(adapter);
		// Only exactly one item hides the indicator. Zero items leave it visible.
		if (itemCount == 1) {
			indicator.setVisibility(View.INVISIBLE);
		}
	}

	public void setClickListener(OnClickListener listener) {
		clickListener = listener;
	}

	private void initView(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.banners, this);
		viewPager = (ViewPager) this.findViewById(R.id.banner);
		viewPager.setOnTouchListener(this);
		indicator = (CirclePagerIndicator) findViewById(R.id.indicator);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				userTouching = true; // 用户触摸图片
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				userTouching = false; // 用户离开图片
				break;
		}
		// Returning false leaves the event to the ViewPager, so swiping still works while the flag
		// pauses the timer.
		return false;
	}

	private class BannerViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
		LayoutInflater inflater = LayoutInflater.from(getContext());

		public BannerViewPagerAdapter() {
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Maps the page to its item. With 0 items the count is 0, so this is not reached.
			position %= itemCount;
			View view = inflater.inflate(R.layout.banners_item, container,false);
			ImageView iv = (ImageView) view.findViewById(R.id.image);
			try {
				// A missing "image" key throws JSONException, which is logged. The row is still
				// added, but Glide never loads into it.
				String url = images.getJSONObject(position).getString("image");
				Glide.with(getContext()).load(url)
						.placeholder(R.mipmap.ad_place_holder).into(iv);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The tag is the item index from 0 to itemCount - 1, so the click listener can tell
			// which banner was tapped.
			iv.setTag(position);
			iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onClick(v);
					}
				}
			});
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void finishUpdate(ViewGroup container) {
			// Example with 4 items and 12 pages: landing on page 0 jumps to page 4, and landing on
			// page 11 jumps to page 3. Both jumps show the same item, so the user never reaches an
			// end.
			if (pageCount != 1) {
				int position = viewPager.getCurrentItem();
				if (position == 0) {
					position = itemCount;
					viewPager.setCurrentItem(position, false);
				} else if (position == pageCount - 1) {
					position = itemCount - 1;
					viewPager.setCurrentItem(position, false);
				}
			}

		}
	}
}
