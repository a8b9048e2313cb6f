/*
 * Binds five TextViews of AppoRushSucessActivity and forwards clicks on iKnow to its no-argument
 * onClick. unbind nulls those fields and detaches the listener, and it can run only once.
 */
package com.welvevio.kqzcdriver.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

public class AppoRushSucessActivity_ViewBinding<T extends AppoRushSucessActivity> implements Unbinder {
  protected T target;

  private View iKnowView;

  @UiThread
  public AppoRushSucessActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.orderTime = Utils.findRequiredViewAsType(source, R.id.orderTime, "field 'orderTime'", TextView.class);
    target.orderAmount = Utils.findRequiredViewAsType(source, R.id.orderAmount, "field 'orderAmount'", TextView.class);
    target.startAddress = Utils.findRequiredViewAsType(source, R.id.startAddress, "field 'startAddress'", TextView.class);
    target.endAddress = Utils.findRequiredViewAsType(source, R.id.endAddress, "field 'endAddress'", TextView.class);
    target.appoDist = Utils.findRequiredViewAsType(source, R.id.appoDist, "field 'appoDist'", TextView.class);
    // iKnow has a handler but no field, so only its view is kept, for unbind to clear the
    // listener.
    view = Utils.findRequiredView(source, R.id.iKnow, "method 'onClick'");
    iKnowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Throws on a second call because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.orderTime = null;
    target.orderAmount = null;
    target.startAddress = null;
    target.endAddress = null;
    target.appoDist = null;

    // Detaching the listener releases its captured reference to target.
    iKnowView.setOnClickListener(null);
    iKnowView = null;

    this.target = null;
  }
}
