/*
 * A SeekBar used as a slide-to-confirm control. A drag can start only on the thumb. When the
 * finger is released past a progress threshold, the listener that SlideView set is notified. Every
 * release or other gesture end snaps the progress back to 0.
 */
package com.welvevio.kqzcdriver.views.slideview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class Slider extends SeekBar {

  /**
   * This cached copy backs getThumb on platforms older than Jelly Bean, where SeekBar has no
   * getThumb.
   */
  private Drawable thumb;
  private SlideView slideView;
  private SlideView.OnSlideCompleteListener slideListener;

  public Slider(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override public void setThumb(Drawable thumb) {
    this.thumb = thumb;
    super.setThumb(thumb);
  }

  @Override public boolean onTouchEvent(MotionEvent event) {
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      // Returning false for a down event outside the thumb tells Android to send no further events
      // of that gesture to this view, so drags cannot start from the track.
      if (thumb.getBounds().contains((int) event.getX(), (int) event.getY())) {
        super.onTouchEvent(event);
      } else {
        return false;
      }
    } else if (event.getAction() == MotionEvent.ACTION_UP) {
      // Only progress strictly above 60 completes the slide: a release at 61 fires the listener,
      // and one at 60 does not.
      if (getProgress() > 60) {
        if (slideListener != null) {
          slideListener.onSlideComplete(slideView);
        }
      }
      setProgress(0);
    } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
      super.onTouchEvent(event);
    } else {
      setProgress(0);
    }
    return true;
  }

  void setSlideListener(SlideView.OnSlideCompleteListener listener, SlideView view) {
    this.slideListener = listener;
    this.slideView = view;
  }

  @Override public Drawable getThumb() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      return super.getThumb();
    }
    return thumb;
  }
}
