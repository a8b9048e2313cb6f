/*
 * Binds DriverJoinRegisterActivity's four view fields from the source view and routes clicks on
 * the code and join views to the activity's onClick. unbind reverses this: it clears the fields
 * and the two click listeners, then drops the target.
 */
package com.welvevio.kqzcdriver.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

public class DriverJoinRegisterActivity_ViewBinding<T extends DriverJoinRegisterActivity> implements Unbinder {
  protected T target;

  private View getCheckCodeView;

  private View joinView;

  @UiThread
  public DriverJoinRegisterActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.phoneNum = Utils.findRequiredViewAsType(source, R.id.phoneNum, "field 'phoneNum'", EditText.class);
    target.checkCode = Utils.findRequiredViewAsType(source, R.id.codeNum, "field 'checkCode'", EditText.class);
    View view;
    view = Utils.findRequiredView(source, R.id.getCheckCode, "field 'getCheckCode' and method 'onClick'");
    target.getCheckCode = Utils.castView(view, R.id.getCheckCode, "field 'getCheckCode'", TextView.class);
    getCheckCodeView = view;
    // The debouncing listener filters rapid repeat taps before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.join, "field 'join' and method 'onClick'");
    target.join = Utils.castView(view, R.id.join, "field 'join'", Button.class);
    joinView = view;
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
    // The target is set to null at the end of unbind, so a second unbind call throws instead of
    // clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.phoneNum = null;
    target.checkCode = null;
    target.getCheckCode = null;
    target.join = null;

    getCheckCodeView.setOnClickListener(null);
    getCheckCodeView = null;
    joinView.setOnClickListener(null);
    joinView = null;

    this.target = null;
  }
}
