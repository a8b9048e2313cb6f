/*
 * Binds DriverJoinStepThree's four ImageView fields and sends clicks on five other views to its
 * single onClick method. The constructor does every lookup and listener hookup at once and keeps
 * the five clickable views, so unbind can later take their listeners off. unbind undoes all of
 * this and clears target, so a second call to unbind throws.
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

/**
 * The click views are kept as fields so unbind can detach their listeners.
 */
public class DriverJoinStepThree_ViewBinding<T extends DriverJoinStepThree> implements Unbinder {
  /**
   * Set by the constructor and nulled only at the end of unbind, which uses null here to spot a
   * repeated call.
   */
  protected T target;

  /**
   * Only the clickable views are held here; the ImageViews are stored on the target instead.
   */
  private View idCardPositiveS;

  private View driverLicenseS;

  private View idCardInverseS;

  private View drivingLicenseS;

  private View nextStep;

  /**
   * Must be constructed on the UI thread after inflation. findRequiredView throws if the layout
   * lacks an id.
   */
  @UiThread
  public DriverJoinStepThree_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Looks up each id and casts the view to ImageView; a missing id or a view of another type
    // makes the constructor throw, with the quoted field name in the message.
    target.idCardPositive = Utils.findRequiredViewAsType(source,R.id.idCardPositive, "field 'idCardPositive'", ImageView.class);
    target.driverLicense = Utils.findRequiredViewAsType(source,R.id.driverLicense, "field 'driverLicense'", ImageView.class);
    target.idCardInverse = Utils.findRequiredViewAsType(source,R.id.idCardInverse, "field 'idCardInverse'", ImageView.class);
    target.drivingLicense = Utils.findRequiredViewAsType(source,R.id.drivingLicense, "field 'drivingLicense'", ImageView.class);
    // All five clickable views share target.onClick, which receives the clicked view and so can
    // tell them apart by its id.
    view = Utils.findRequiredView(source, R.id.idCardPositiveS, "method 'onClick'");
    idCardPositiveS = view;
    // DebouncingOnClickListener drops a further click within the same frame, so a double tap on
    // nextStep does not start two uploads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.driverLicenseS, "method 'onClick'");
    driverLicenseS = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.idCardInverseS, "method 'onClick'");
    idCardInverseS = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.drivingLicenseS, "method 'onClick'");
    drivingLicenseS = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.nextStep, "method 'onClick'");
    nextStep = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // The target's ImageView references are dropped so the fragment no longer holds the old view
    // tree.
    target.idCardPositive = null;
    target.driverLicense = null;
    target.idCardInverse = null;
    target.drivingLicense = null;

    // Removing each listener also drops the anonymous listener, which captured the target, so the
    // views stop referencing the fragment.
    idCardPositiveS.setOnClickListener(null);
    idCardPositiveS = null;
    driverLicenseS.setOnClickListener(null);
    driverLicenseS = null;
    idCardInverseS.setOnClickListener(null);
    idCardInverseS = null;
    drivingLicenseS.setOnClickListener(null);
    drivingLicenseS = null;
    nextStep.setOnClickListener(null);
    nextStep = null;

    // Cleared last, which marks this binding as spent for the check above.
    this.target = null;
  }
}
