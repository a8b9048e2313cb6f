/*
 * Butter Knife binding for SignTestActivity. The constructor looks up each required view and
 * stores it in the activity's fields, then routes taps on startTest to onViewClicked. unbind
 * undoes all of this so the activity's views can be let go. Bindings must be made before any field
 * is used and cleared at most once.
 */
package com.welvevio.kqzcdriver.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

/**
 * The generic T lets a subclass of SignTestActivity reuse this binding; target is kept only so
 * unbind can clear its fields.
 */
public class SignTestActivity_ViewBinding<T extends SignTestActivity> implements Unbinder {
  protected T target;

  private View startTestView;

  @UiThread
  public SignTestActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // findRequiredViewAsType fails if the id is missing from the layout or the view is of another
    // type. The quoted field name is only there to label that failure.
    target.par = Utils.findRequiredViewAsType(source, R.id.par, "field 'par'", EditText.class);
    target.token = Utils.findRequiredViewAsType(source, R.id.token, "field 'token'", EditText.class);
    target.area = Utils.findRequiredViewAsType(source, R.id.area, "field 'area'", EditText.class);
    target.nonce = Utils.findRequiredViewAsType(source, R.id.nonce, "field 'nonce'", EditText.class);
    target.timeLong = Utils.findRequiredViewAsType(source, R.id.timeLong, "field 'timeLong'", EditText.class);
    target.clientInfo = Utils.findRequiredViewAsType(source, R.id.clientInfo, "field 'clientInfo'", EditText.class);
    target.deviceID = Utils.findRequiredViewAsType(source, R.id.deviceID, "field 'deviceID'", EditText.class);
    target.versionCode = Utils.findRequiredViewAsType(source, R.id.versionCode, "field 'versionCode'", EditText.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.value, "field 'value'", TextView.class);
    // startTest has no field of its own; it is kept here only so unbind can remove its listener.
    startTestView = Utils.findRequiredView(source, R.id.startTest, "method 'onViewClicked'");
    // DebouncingOnClickListener drops further clicks that arrive in quick succession, so a double
    // tap runs onViewClicked once.
    startTestView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
          View clicked
      ) {
        target.onViewClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.par = null;
    target.token = null;
    target.area = null;
    target.nonce = null;
    target.timeLong = null;
    target.clientInfo = null;
    target.deviceID = null;
    target.versionCode = null;
    target.value = null;

    // The listener is removed so the view no longer holds a reference back to the activity.
    startTestView.setOnClickListener(null);
    startTestView = null;

    this.target = null;
  }
}
