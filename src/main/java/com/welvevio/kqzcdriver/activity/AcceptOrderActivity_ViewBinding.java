/*
 * Connects AcceptOrderActivity's annotated fields to views found by id in source. It also sends
 * clicks on four of those views to target.onClick, which switches on the view id. Each clickable
 * view is kept in a field of its own so that unbind can detach its listener. unbind clears
 * everything and can run only once.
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

public class AcceptOrderActivity_ViewBinding<T extends AcceptOrderActivity> implements Unbinder {
  protected T target;

  private View systemAssignSwitchView;

  private View voiceSwitchView;

  private View onOffView;

  private View acceptDistLLView;

  @UiThread
  public AcceptOrderActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Fails when the id is missing from source or the view is not an ImageView, so layout and
    // field types must match.
    view = Utils.findRequiredView(source, R.id.systemAssignSwitch, "field 'systemAssignSwitch' and method 'onClick'");
    target.systemAssignSwitch = Utils.castView(view, R.id.systemAssignSwitch, "field 'systemAssignSwitch'", ImageView.class);
    systemAssignSwitchView = view;
    // The debouncing listener filters near-simultaneous repeat clicks before forwarding to
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.voiceSwitch, "field 'voice' and method 'onClick'");
    target.voice = Utils.castView(view, R.id.voiceSwitch, "field 'voice'", ImageView.class);
    voiceSwitchView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.onOff, "field 'onOff' and method 'onClick'");
    target.onOff = Utils.castView(view, R.id.onOff, "field 'onOff'", ImageView.class);
    onOffView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // acceptDist gets no listener, so no view reference is kept for it.
    target.acceptDist = Utils.findRequiredViewAsType(source, R.id.acceptDist, "field 'acceptDist'", TextView.class);
    view = Utils.findRequiredView(source, R.id.acceptDistLL, "field 'acceptDistLL' and method 'onClick'");
    // The field is a plain View, so no cast is needed.
    target.acceptDistLL = view;
    acceptDistLLView = view;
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
    // A second unbind throws because target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.systemAssignSwitch = null;
    target.voice = null;
    target.onOff = null;
    target.acceptDist = null;
    target.acceptDistLL = null;

    // Removing the listeners stops the views holding the anonymous listeners, which capture target
    // and would keep the activity reachable.
    systemAssignSwitchView.setOnClickListener(null);
    systemAssignSwitchView = null;
    voiceSwitchView.setOnClickListener(null);
    voiceSwitchView = null;
    onOffView.setOnClickListener(null);
    onOffView = null;
    acceptDistLLView.setOnClickListener(null);
    acceptDistLLView = null;

    this.target = null;
  }
}
