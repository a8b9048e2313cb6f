/*
 * Binds SettingActivity's views: it stores the quit button, version label and debug entry in the
 * activity's fields and gives nine views a debouncing click listener that forwards to the
 * activity's onClick. Each view that gets a listener is also kept in a field here so that unbind
 * can detach it. unbind clears the activity's three view fields and every listener, and works once
 * only; a second call throws IllegalStateException.
 */
package com.welvevio.kqzcdriver.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

public class SettingActivity_ViewBinding<T extends SettingActivity> implements Unbinder {
  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  protected T target;

  private View buttonQuitView;

  private View debugSettingView;

  private View checkAcceptOrderRlView;

  private View acceptOrderRlView;

  private View layoutUseRuleView;

  private View layoutFeedbackView;

  private View layoutAppealView;

  private View layoutSoftVerView;

  private View layoutAboutView;

  @UiThread
  public SettingActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with this description if the id is not in source, and castView also
    // checks that the view is a Button.
    view = Utils.findRequiredView(source, R.id.buttonQuit, "field 'buttonQuit' and method 'onClick'");
    target.buttonQuit = Utils.castView(view, R.id.buttonQuit, "field 'buttonQuit'", Button.class);
    buttonQuitView = view;
    // The debouncing listener drops repeated clicks in quick succession before forwarding to
    // onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.versionName = Utils.findRequiredViewAsType(source, R.id.versionName, "field 'versionName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.debugSetting, "field 'debugSetting' and method 'onClick'");
    // No cast is needed because the activity's field is typed as a plain View.
    target.debugSetting = view;
    debugSettingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This and the views below have no field in the activity; only the listener is bound, and the
    // view is kept here for unbind.
    view = Utils.findRequiredView(source, R.id.checkAcceptOrderRl, "method 'onClick'");
    checkAcceptOrderRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.acceptOrderRl, "method 'onClick'");
    acceptOrderRlView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutUseRule, "method 'onClick'");
    layoutUseRuleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutFeedback, "method 'onClick'");
    layoutFeedbackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutAppeal, "method 'onClick'");
    layoutAppealView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutSoftVer, "method 'onClick'");
    layoutSoftVerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutAbout, "method 'onClick'");
    layoutAboutView = view;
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
    // Guards against unbinding twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.buttonQuit = null;
    target.versionName = null;
    target.debugSetting = null;

    // Removing the listeners stops these views from calling back into the activity after unbind.
    buttonQuitView.setOnClickListener(null);
    buttonQuitView = null;
    debugSettingView.setOnClickListener(null);
    debugSettingView = null;
    checkAcceptOrderRlView.setOnClickListener(null);
    checkAcceptOrderRlView = null;
    acceptOrderRlView.setOnClickListener(null);
    acceptOrderRlView = null;
    layoutUseRuleView.setOnClickListener(null);
    layoutUseRuleView = null;
    layoutFeedbackView.setOnClickListener(null);
    layoutFeedbackView = null;
    layoutAppealView.setOnClickListener(null);
    layoutAppealView = null;
    layoutSoftVerView.setOnClickListener(null);
    layoutSoftVerView = null;
    layoutAboutView.setOnClickListener(null);
    layoutAboutView = null;

    // Clearing target is what makes a later unbind call throw.
    this.target = null;
  }
}
