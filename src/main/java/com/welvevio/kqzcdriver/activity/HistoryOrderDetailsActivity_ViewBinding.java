/*
 * Binds the order-details layout's views into HistoryOrderDetailsActivity's package-visible fields
 * and forwards debounced clicks on the gopay view to onViewClicked(). The constructor looks up
 * each id in source and fails if one is missing or of the wrong type. It keeps gopayView so
 * unbind() can remove its listener. unbind() nulls every bound field and the target, and a second
 * call throws IllegalStateException.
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
import com.welvevio.kqzcdriver.views.NoScrollListView;

public class HistoryOrderDetailsActivity_ViewBinding<T extends HistoryOrderDetailsActivity> implements Unbinder {
  protected T target;

  private View gopayView;

  @UiThread
  public HistoryOrderDetailsActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.orderTime = Utils.findRequiredViewAsType(source, R.id.orderTime, "field 'orderTime'", TextView.class);
    target.amount = Utils.findRequiredViewAsType(source, R.id.amount, "field 'amount'", TextView.class);
    target.moneyListView = Utils.findRequiredViewAsType(source, R.id.moneyListView, "field 'moneyListView'", NoScrollListView.class);
    target.from = Utils.findRequiredViewAsType(source, R.id.tv_From, "field 'from'", TextView.class);
    target.end = Utils.findRequiredViewAsType(source, R.id.tv_End, "field 'end'", TextView.class);
    target.mapImg = Utils.findRequiredViewAsType(source, R.id.mapImg, "field 'mapImg'", ImageView.class);
    // gopay is found once as a plain View, so the same instance serves as the ImageView field and
    // as the click source.
    view = Utils.findRequiredView(source, R.id.gopay, "field 'gopay' and method 'onViewClicked'");
    target.gopay = Utils.castView(view, R.id.gopay, "field 'gopay'", ImageView.class);
    gopayView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.orderTime = null;
    target.amount = null;
    target.moneyListView = null;
    target.from = null;
    target.end = null;
    target.mapImg = null;
    target.gopay = null;

    gopayView.setOnClickListener(null);
    gopayView = null;

    // Clearing target marks the binding as spent; the null check at the top of unbind() relies on
    // it.
    this.target = null;
  }
}
