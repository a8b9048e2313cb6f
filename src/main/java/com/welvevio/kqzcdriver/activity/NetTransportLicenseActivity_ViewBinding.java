/*
 * Binds the views of NetTransportLicenseActivity's layout to its fields and sends clicks on four
 * views (the image, the two date rows and the upload button) to its onViewClicked method through
 * Butterknife. The constructor looks up each view from source and installs debounced listeners.
 * unbind undoes this by nulling the target's fields, detaching each listener and dropping the
 * target, and it may run only once per binding.
 */
package com.welvevio.kqzcdriver.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

public class NetTransportLicenseActivity_ViewBinding<T extends NetTransportLicenseActivity> implements Unbinder {
  protected T target;

  /**
   * These views are kept only so unbind can detach the listeners set on them; ivImg1View also
   * backs target.ivImg1, while the other three have no field on the target.
   */
  private View ivImg1View;

  private View tvValidDateView;

  private View tvStartDateView;

  private View btUploadView;

  @UiThread
  public NetTransportLicenseActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the id is absent from source, so a layout missing any bound id
    // fails here instead of leaving a null field.
    view = Utils.findRequiredView(source, R.id.iv_img_1, "field 'ivImg1' and method 'onViewClicked'");
    target.ivImg1 = Utils.castView(view, R.id.iv_img_1, "field 'ivImg1'", ImageView.class);
    ivImg1View = view;
    // Each listener captures target and calls the same onViewClicked, which must tell the four
    // views apart by v's id; the debouncing base class drops a click that arrives before the
    // previous one has been re-enabled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    target.etId = Utils.findRequiredViewAsType(source, R.id.et_id, "field 'etId'", EditText.class);
    target.tvValidDateValue = Utils.findRequiredViewAsType(source, R.id.tv_valid_date_value, "field 'tvValidDateValue'", TextView.class);
    target.tvStartDateValue = Utils.findRequiredViewAsType(source, R.id.tv_start_date_value, "field 'tvStartDateValue'", TextView.class);
    view = Utils.findRequiredView(source, R.id.tv_valid_date, "method 'onViewClicked'");
    tvValidDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.tv_start_date, "method 'onViewClicked'");
    tvStartDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_upload, "method 'onViewClicked'");
    btUploadView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onViewClicked(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws, instead of calling setOnClickListener
    // on view fields that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.ivImg1 = null;
    target.etId = null;
    target.tvValidDateValue = null;
    target.tvStartDateValue = null;

    ivImg1View.setOnClickListener(null);
    ivImg1View = null;
    tvValidDateView.setOnClickListener(null);
    tvValidDateView = null;
    tvStartDateView.setOnClickListener(null);
    tvStartDateView = null;
    btUploadView.setOnClickListener(null);
    btUploadView = null;

    this.target = null;
  }
}
