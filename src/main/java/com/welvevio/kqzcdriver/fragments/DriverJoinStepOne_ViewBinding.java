/*
 * Binds DriverJoinStepOne's annotated view fields and click handlers to its inflated layout and
 * clears them again. The constructor looks up each view, assigns it to the fragment, and routes
 * clicks on four views to the fragment's single onClick. unbind reverses this and may be called
 * only once.
 */
package com.welvevio.kqzcdriver.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

public class DriverJoinStepOne_ViewBinding<T extends DriverJoinStepOne> implements Unbinder {
  protected T target;

  private View viewCityName;

  private View viewNextStep;

  private View viewDriverAvatar;

  private View viewRlDriverLicense;

  /**
   * Lookups fail if a required id is missing from the layout. The click views are also kept in
   * private fields so unbind can remove their listeners.
   */
  @UiThread
  public DriverJoinStepOne_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.cityName, "field 'cityName' and method 'onClick'");
    target.cityName = Utils.castView(view, R.id.cityName, "field 'cityName'", TextView.class);
    viewCityName = view;
    // DebouncingOnClickListener drops rapid repeat taps before they reach onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.realName = Utils.findRequiredViewAsType(source, R.id.realName, "field 'realName'", EditText.class);
    target.idNum = Utils.findRequiredViewAsType(source, R.id.idNum, "field 'idNum'", EditText.class);
    target.driverLicenseTime = Utils.findRequiredViewAsType(source, R.id.driverLicenseTime, "field 'driverLicenseTime'", TextView.class);
    view = Utils.findRequiredView(source, R.id.nextStep, "field 'nextStep' and method 'onClick'");
    target.nextStep = Utils.castView(view, R.id.nextStep, "field 'nextStep'", Button.class);
    viewNextStep = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.driverAvatar, "field 'driverAvatar' and method 'onClick'");
    target.driverAvatar = Utils.castView(view, R.id.driverAvatar, "field 'driverAvatar'", LinearLayout.class);
    viewDriverAvatar = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    // This view has only a click binding, so no fragment field receives it.
    view = Utils.findRequiredView(source, R.id.rlDriverLicense, "method 'onClick'");
    viewRlDriverLicense = view;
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
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.avatar = null;
    target.cityName = null;
    target.realName = null;
    target.idNum = null;
    target.driverLicenseTime = null;
    target.nextStep = null;
    target.driverAvatar = null;

    // Removing the listeners drops the anonymous classes' references to the fragment.
    viewCityName.setOnClickListener(null);
    viewCityName = null;
    viewNextStep.setOnClickListener(null);
    viewNextStep = null;
    viewDriverAvatar.setOnClickListener(null);
    viewDriverAvatar = null;
    viewRlDriverLicense.setOnClickListener(null);
    viewRlDriverLicense = null;

    this.target = null;
  }
}
