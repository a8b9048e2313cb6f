/*
 * Finds reload_btn in the given source view and forwards its debounced clicks to the target
 * activity's onClick(). It keeps that view so unbind() can detach the listener later.
 */
package com.welvevio.kqzcdriver.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

/**
 * Binds the reload button's click to target.onClick(). unbind() removes the listener and drops the
 * target, and it may run only once.
 */
public class HistoryMsgActivity_ViewBinding<T extends HistoryMsgActivity> implements Unbinder {
  protected T target;

  private View reloadButton;

  @UiThread
  public HistoryMsgActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if reload_btn is missing from source, so a layout without that id
    // fails at bind time.
    view = Utils.findRequiredView(source, R.id.reload_btn, "method 'onClick'");
    reloadButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind() already ran, so a second call throws instead of touching the
    // cleared view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    reloadButton.setOnClickListener(null);
    reloadButton = null;

    this.target = null;
  }
}
