/*
 * Binds ImageInputAlertMaskActvity to its layout. The constructor looks up the alert image and
 * text views and stores them on the target. It also routes clicks on the bt_iKnow button through a
 * debouncing listener to target.onViewClicked. unbind reverses this and may be called only once;
 * afterwards the target holds no view references.
 */
package com.welvevio.kqzcdriver.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

public class ImageInputAlertMaskActvity_ViewBinding<T extends ImageInputAlertMaskActvity> implements Unbinder {

  protected T target;

  private View iKnowView;

  @UiThread
  public ImageInputAlertMaskActvity_ViewBinding(final T target, View source) {
    this.target = target;

    target.ivAlert = Utils.findRequiredViewAsType(source, R.id.iv_alert, "field 'ivAlert'", ImageView.class);
    target.tvAlert = Utils.findRequiredViewAsType(source, R.id.tv_alert, "field 'tvAlert'", TextView.class);
      View view;
    // The button view is kept in iKnowView so that unbind can detach its listener, because the
    // target has no field for this button.
    view = Utils.findRequiredView(source, R.id.bt_iKnow, "method 'onViewClicked'");
    iKnowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onViewClicked(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivAlert = null;
    target.tvAlert = null;

     iKnowView.setOnClickListener(null);
     iKnowView = null;
     this.target = null;
  }
}
