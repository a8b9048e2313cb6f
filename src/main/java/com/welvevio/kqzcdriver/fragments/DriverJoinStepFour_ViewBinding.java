/*
 * Connects DriverJoinStepFour to its inflated layout. The constructor finds the four image views
 * and five buttons in the source view, stores the image views into the fragment's fields and
 * routes every button to target.onClick. unbind reverses all of it and may run only once per
 * binding.
 */
package com.welvevio.kqzcdriver.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

public class DriverJoinStepFour_ViewBinding<T extends DriverJoinStepFour> implements Unbinder {
  /**
   * unbind sets this to null, and a null value marks the bindings as released.
   */
  protected T target;

  /**
   * Button views are kept so unbind can remove their listeners.
   */
  private View viewIdCardPositiveS;

  private View viewDriverLicenseS;

  private View viewIdCardInverseS;

  private View viewDrivingLicenseS;

  private View viewNextStep;

  @UiThread
  public DriverJoinStepFour_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view isn't an
    // ImageView, and the description string names the field in the message.
    target.idCardPositive = Utils.findRequiredViewAsType(source, R.id.idCardPositive, "field 'idCardPositive'", ImageView.class);
    target.driverLicense = Utils.findRequiredViewAsType(source, R.id.driverLicense, "field 'driverLicense'", ImageView.class);
    target.idCardInverse = Utils.findRequiredViewAsType(source, R.id.idCardInverse, "field 'idCardInverse'", ImageView.class);
    target.drivingLicense = Utils.findRequiredViewAsType(source, R.id.drivingLicense, "field 'drivingLicense'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.idCardPositiveS, "method 'onClick'");
    viewIdCardPositiveS = view;
    // DebouncingOnClickListener ignores further clicks on any such listener until its posted reset
    // runs on the main thread, so a quick double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.driverLicenseS, "method 'onClick'");
    viewDriverLicenseS = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.idCardInverseS, "method 'onClick'");
    viewIdCardInverseS = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.drivingLicenseS, "method 'onClick'");
    viewDrivingLicenseS = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.nextStep, "method 'onClick'");
    viewNextStep = view;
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
    // A second unbind fails fast instead of touching cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.idCardPositive = null;
    target.driverLicense = null;
    target.idCardInverse = null;
    target.drivingLicense = null;

    // Removing listeners drops the anonymous classes' references to the fragment.
    viewIdCardPositiveS.setOnClickListener(null);
    viewIdCardPositiveS = null;
    viewDriverLicenseS.setOnClickListener(null);
    viewDriverLicenseS = null;
    viewIdCardInverseS.setOnClickListener(null);
    viewIdCardInverseS = null;
    viewDrivingLicenseS.setOnClickListener(null);
    viewDrivingLicenseS = null;
    viewNextStep.setOnClickListener(null);
    viewNextStep = null;

    this.target = null;
  }
}
