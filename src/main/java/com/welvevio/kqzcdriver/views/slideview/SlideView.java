package com.welvevio.kqzcdriver.views.slideview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Slide-to-confirm bar: a rounded track with a centred hint and a Slider whose thumb the user
 * drags from left to right. The Slider reports a release past 60% to the listener and springs
 * back. A press that misses the thumb falls through to this view, so a click listener set on it
 * sees taps on the track.
 */
public class SlideView extends FrameLayout {

  public interface OnSlideCompleteListener {
    void onSlideComplete(SlideView view);
  }

  private static final int TRACK_COLOR = 0xFF282C37;
  private static final int THUMB_COLOR = 0xFFFFCD64;

  private Slider slider;
  private TextView textView;

  public SlideView(Context context) {
    super(context);
    initView(context);
  }

  public SlideView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  private void initView(Context context) {
    float density = context.getResources().getDisplayMetrics().density;
    int corner = (int) (4 * density);

    GradientDrawable track = new GradientDrawable();
    track.setColor(TRACK_COLOR);
    track.setCornerRadius(corner);
    setBackground(track);

    // The hint sits under the slider, so the thumb passes over it.
    textView = new TextView(context);
    textView.setTextColor(Color.WHITE);
    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    textView.setGravity(Gravity.CENTER);
    addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    slider = new Slider(context, null);
    GradientDrawable thumb = new GradientDrawable();
    thumb.setColor(THUMB_COLOR);
    thumb.setCornerRadius(corner);
    thumb.setSize((int) (64 * density), (int) (40 * density));
    slider.setThumb(thumb);
    // setThumb resets the offset, so it is zeroed afterwards. With no padding and no offset the
    // thumb's bounds are in the slider's own coordinates, which Slider's hit test relies on, and
    // the thumb runs from the left edge to the right edge.
    slider.setThumbOffset(0);
    slider.setPadding(0, 0, 0, 0);
    slider.setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
    slider.setBackground(null);
    slider.setMax(100);
    slider.setProgress(0);
    slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The hint fades out as the thumb moves right.
        textView.setAlpha(1f - progress / 100f);
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });
    int margin = (int) (4 * density);
    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    params.setMargins(margin, margin, margin, margin);
    addView(slider, params);
  }

  public void setOnSlideCompleteListener(OnSlideCompleteListener listener) {
    slider.setSlideListener(listener, this);
  }

  public void setText(String text) {
    textView.setText(text);
  }

  /**
   * A disabled bar is dimmed. Its thumb still takes the press, but the disabled SeekBar does not
   * move it, so a release never completes a slide.
   */
  @Override
  public void setEnabled(boolean enabled) {
    super.setEnabled(enabled);
    slider.setEnabled(enabled);
    setAlpha(enabled ? 1f : 0.5f);
  }
}
