/*
 * Connects RegisterInputActivity's annotated fields and click handler to its layout. The
 * constructor looks up the two bound views, failing if either is missing. It then attaches a
 * listener to each of the ten clickable views, and each listener forwards to target.onViewClicked,
 * which dispatches on the view id. Every clickable view is kept in its own field so that unbind()
 * can detach its listener. unbind() succeeds once, after which target is null.
 */
package com.welvevio.kqzcdriver.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

public class RegisterInputActivity_ViewBinding<T extends RegisterInputActivity> implements Unbinder {
  /**
   * Set to null by unbind(), which also serves as the marker that the bindings are already
   * cleared.
   */
  protected T target;

  /**
   * These view fields are held only so that unbind() can remove each listener later.
   */
  private View viewCity;

  private View viewDriverId;

  private View viewDrivingLicense;

  private View viewWj;

  private View viewWl;

  private View viewDriverInfo;

  private View viewCarInfo;

  private View viewIKnow;

  private View viewInputSuccess;

  private View viewBx;

  @UiThread
  public RegisterInputActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view has another type; the string
    // names the field in that error.
    target.tvCityName = Utils.findRequiredViewAsType(source, R.id.tv_cityName, "field 'tvCityName'", TextView.class);
    target.rlAlert = Utils.findRequiredViewAsType(source, R.id.alert, "field 'rlAlert'", RelativeLayout.class);
    view = Utils.findRequiredView(source, R.id.rl_city, "method 'onViewClicked'");
    viewCity = view;
    // DebouncingOnClickListener filters near-simultaneous repeat clicks before calling doClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The same pattern repeats for each clickable id. All of them share one handler, so a new row
    // needs its id here, in unbind() and in the @OnClick list.
    view = Utils.findRequiredView(source, R.id.rl_id_driverId, "method 'onViewClicked'");
    viewDriverId = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_driving_license, "method 'onViewClicked'");
    viewDrivingLicense = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_wj, "method 'onViewClicked'");
    viewWj = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_wl, "method 'onViewClicked'");
    viewWl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_driver_info, "method 'onViewClicked'");
    viewDriverInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_car_info, "method 'onViewClicked'");
    viewCarInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_iKnow, "method 'onViewClicked'");
    viewIKnow = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.input_success, "method 'onViewClicked'");
    viewInputSuccess = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_bx, "method 'onViewClicked'");
    viewBx = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reading the field into a local and checking it for null makes a second unbind() fail fast
    // instead of dereferencing cleared fields.
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Clears the target's view fields so the activity keeps no references to its views after
    // unbinding.
    target.tvCityName = null;
    target.rlAlert = null;

    // Removing each listener breaks the link from the view back to the target before the reference
    // is dropped.
    viewCity.setOnClickListener(null);
    viewCity = null;
    viewDriverId.setOnClickListener(null);
    viewDriverId = null;
    viewDrivingLicense.setOnClickListener(null);
    viewDrivingLicense = null;
    viewWj.setOnClickListener(null);
    viewWj = null;
    viewWl.setOnClickListener(null);
    viewWl = null;
    viewDriverInfo.setOnClickListener(null);
    viewDriverInfo = null;
    viewCarInfo.setOnClickListener(null);
    viewCarInfo = null;
    viewIKnow.setOnClickListener(null);
    viewIKnow = null;
    viewInputSuccess.setOnClickListener(null);
    viewInputSuccess = null;
    viewBx.setOnClickListener(null);
    viewBx = null;

    this.target = null;
  }
}
