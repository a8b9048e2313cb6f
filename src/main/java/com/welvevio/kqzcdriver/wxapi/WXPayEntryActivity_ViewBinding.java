/*
 * Binds the pay screen's views to a WXPayEntryActivity and later releases them. The constructor
 * looks up four channel mark images by id and stores them on the target's fields, then fetches
 * five clickable views and gives each a debouncing listener that forwards to the target's single
 * onClick. It keeps its own references to those five views only so unbind can detach their
 * listeners. unbind must run once: it nulls the target's fields, removes the listeners, and
 * forgets the target.
 */
package com.welvevio.kqzcdriver.wxapi;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

/**
 * Wires the pay screen's channel marks and its click handlers; unbind undoes every step.
 */
public class WXPayEntryActivity_ViewBinding<T extends WXPayEntryActivity> implements Unbinder {
  protected T target;

  /**
   * Held here, not on the target, because the target only needs the marks; these exist only so
   * unbind can reach the listeners.
   */
  private View alipayView;

  private View wxpayView;

  private View cupspayView;

  private View zhpayView;

  private View payView;

  @UiThread
  public WXPayEntryActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The lookup names the field in its description, so a layout without this id fails at bind
    // time with that name rather than later with a null.
    target.alipaySelected = Utils.findRequiredViewAsType(source, R.id.alipay_selected, "field 'alipaySelected'", ImageView.class);
    target.wxpaySelected = Utils.findRequiredViewAsType(source, R.id.wxpay_selected, "field 'wxpaySelected'", ImageView.class);
    target.cupsSelected = Utils.findRequiredViewAsType(source, R.id.cupspay_selected, "field 'cupsSelected'", ImageView.class);
    target.zhPaySelected = Utils.findRequiredViewAsType(source, R.id.zhpay_selected, "field 'zhPaySelected'", ImageView.class);
    // The four channels and the pay button all route to onClick, which dispatches on the view id.
    view = Utils.findRequiredView(source, R.id.alipay, "method 'onClick'");
    alipayView = view;
    // Butterknife's debouncing listener ignores further clicks until the re-enable it posts after
    // a click has run, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.wxpay, "method 'onClick'");
    wxpayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.cupspay, "method 'onClick'");
    cupspayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.zhpay, "method 'onClick'");
    zhpayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.pay, "method 'onClick'");
    payView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran; the views below are already null, so a second call
    // throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.alipaySelected = null;
    target.wxpaySelected = null;
    target.cupsSelected = null;
    target.zhPaySelected = null;

    alipayView.setOnClickListener(null);
    alipayView = null;
    wxpayView.setOnClickListener(null);
    wxpayView = null;
    cupspayView.setOnClickListener(null);
    cupspayView = null;
    zhpayView.setOnClickListener(null);
    zhpayView = null;
    payView.setOnClickListener(null);
    payView = null;

    // Cleared last, so the check at the top sees the binding as spent only after every listener is
    // gone.
    this.target = null;
  }
}
