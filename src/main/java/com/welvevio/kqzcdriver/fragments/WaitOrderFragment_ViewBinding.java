/*
 * Looks up WaitOrderFragment's four statistic TextViews, stores them on the target, and sends
 * rushOrder's clicks to target.onClick through a debouncing listener. unbind nulls these
 * references, removes the listener and clears target, so a second call throws.
 */
package com.welvevio.kqzcdriver.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

/**
 * Connects WaitOrderFragment's bound statistics TextViews and its onClick handler (the rushOrder
 * button) to the inflated view tree.
 */
public class WaitOrderFragment_ViewBinding<T extends WaitOrderFragment> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can take its listener off.
   */
  private View viewRushOrder;

  @UiThread
  public WaitOrderFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // A missing id or a view that isn't a TextView makes the constructor throw, with the quoted
    // field name in the message.
    target.thisWeekInComeNum = Utils.findRequiredViewAsType(source, R.id.this_week_in_come_num, "field 'thisWeekInComeNum'", TextView.class);
    target.todayInComeNum = Utils.findRequiredViewAsType(source, R.id.today_in_come_num, "field 'todayInComeNum'", TextView.class);
    target.appoNum = Utils.findRequiredViewAsType(source, R.id.tv_appo_num, "field 'appoNum'", TextView.class);
    target.todayOrderNum = Utils.findRequiredViewAsType(source, R.id.today_order_num, "field 'todayOrderNum'", TextView.class);
    view = Utils.findRequiredView(source, R.id.rushOrder, "method 'onClick'");
    viewRushOrder = view;
    // DebouncingOnClickListener ignores a second quick click before it reaches target.onClick.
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
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.thisWeekInComeNum = null;
    target.todayInComeNum = null;
    target.appoNum = null;
    target.todayOrderNum = null;

    viewRushOrder.setOnClickListener(null);
    viewRushOrder = null;

    // Cleared last; a later unbind hits the null check above and throws.
    this.target = null;
  }
}
