/*
 * Binds CarInsuranceActivity's annotated fields to views in the given source view and sends clicks
 * on the eight clickable views to onViewClicked. Every listener wraps onViewClicked in a
 * debouncing click listener, and the clickable views are kept in fields so unbind() can detach
 * them. unbind() nulls the target's view fields and listeners and may run only once.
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

public class CarInsuranceActivity_ViewBinding<T extends CarInsuranceActivity> implements Unbinder {
  /**
   * The activity receiving the bindings; unbind() sets it to null, which marks the bindings as
   * cleared.
   */
  protected T target;

  /**
   * Kept only so unbind() can remove this view's click listener; the other view* fields serve the
   * same purpose.
   */
  private View viewIvImg1;

  private View viewIvImg2;

  private View viewIvImg3;

  private View viewSelectDate1;

  private View viewSelectDate2;

  private View viewSelectDate3;

  private View viewUpload;

  private View viewClearPart3;

  /**
   * Each required lookup throws if its id is missing from the layout, naming the field or method
   * in the message; views that are both field and click target are cast once and then given a
   * listener.
   */
  @UiThread
  public CarInsuranceActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.focus = Utils.findRequiredViewAsType(source, R.id.foucus, "field 'focus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_img_1, "field 'ivImg1' and method 'onViewClicked'");
    target.ivImg1 = Utils.castView(view, R.id.iv_img_1, "field 'ivImg1'", ImageView.class);
    viewIvImg1 = view;
    // The debouncing listener drops further clicks until the one being handled has finished, so a
    // quick double tap does not, for example, open two image pickers.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.etPart1Id = Utils.findRequiredViewAsType(source, R.id.et_part1_id, "field 'etPart1Id'", EditText.class);
    target.etPart1Name = Utils.findRequiredViewAsType(source, R.id.et_part1_name, "field 'etPart1Name'", EditText.class);
    target.etPart1Money = Utils.findRequiredViewAsType(source, R.id.et_part1_money, "field 'etPart1Money'", EditText.class);
    target.tvDate1 = Utils.findRequiredViewAsType(source, R.id.tv_date_1, "field 'tvDate1'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_img_2, "field 'ivImg2' and method 'onViewClicked'");
    target.ivImg2 = Utils.castView(view, R.id.iv_img_2, "field 'ivImg2'", ImageView.class);
    viewIvImg2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.etPart2Id = Utils.findRequiredViewAsType(source, R.id.et_part2_id, "field 'etPart2Id'", EditText.class);
    target.etPart2Name = Utils.findRequiredViewAsType(source, R.id.et_part2_name, "field 'etPart2Name'", EditText.class);
    target.etPart2Money = Utils.findRequiredViewAsType(source, R.id.et_part2_money, "field 'etPart2Money'", EditText.class);
    target.tvDate2 = Utils.findRequiredViewAsType(source, R.id.tv_date_2, "field 'tvDate2'", TextView.class);
    view = Utils.findRequiredView(source, R.id.iv_img_3, "field 'ivImg3' and method 'onViewClicked'");
    target.ivImg3 = Utils.castView(view, R.id.iv_img_3, "field 'ivImg3'", ImageView.class);
    viewIvImg3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    target.etPart3Id = Utils.findRequiredViewAsType(source, R.id.et_part3_id, "field 'etPart3Id'", EditText.class);
    target.etPart3Name = Utils.findRequiredViewAsType(source, R.id.et_part3_name, "field 'etPart3Name'", EditText.class);
    target.etPart3Money = Utils.findRequiredViewAsType(source, R.id.et_part3_money, "field 'etPart3Money'", EditText.class);
    target.tvDate3 = Utils.findRequiredViewAsType(source, R.id.tv_date_3, "field 'tvDate3'", TextView.class);
    view = Utils.findRequiredView(source, R.id.clear_part3, "field 'clearPart3' and method 'onViewClicked'");
    // Stored as a plain View, so no cast is needed.
    target.clearPart3 = view;
    viewClearPart3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    // The date rows and the upload button are bound only for clicks, with no field in the
    // activity.
    view = Utils.findRequiredView(source, R.id.ll_select_date1, "method 'onViewClicked'");
    viewSelectDate1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_select_date2, "method 'onViewClicked'");
    viewSelectDate2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_select_date3, "method 'onViewClicked'");
    viewSelectDate3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.bt_upload, "method 'onViewClicked'");
    viewUpload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onViewClicked(clicked);
      }
    });
  }

  /**
   * Must be called at most once; a second call finds target null and throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulls every bound field so the activity no longer references its views after unbinding.
    target.focus = null;
    target.ivImg1 = null;
    target.etPart1Id = null;
    target.etPart1Name = null;
    target.etPart1Money = null;
    target.tvDate1 = null;
    target.ivImg2 = null;
    target.etPart2Id = null;
    target.etPart2Name = null;
    target.etPart2Money = null;
    target.tvDate2 = null;
    target.ivImg3 = null;
    target.etPart3Id = null;
    target.etPart3Name = null;
    target.etPart3Money = null;
    target.tvDate3 = null;
    target.clearPart3 = null;

    // Removing the listeners drops their references to the target, then the stored views are
    // released.
    viewIvImg1.setOnClickListener(null);
    viewIvImg1 = null;
    viewIvImg2.setOnClickListener(null);
    viewIvImg2 = null;
    viewIvImg3.setOnClickListener(null);
    viewIvImg3 = null;
    viewClearPart3.setOnClickListener(null);
    viewClearPart3 = null;
    viewSelectDate1.setOnClickListener(null);
    viewSelectDate1 = null;
    viewSelectDate2.setOnClickListener(null);
    viewSelectDate2 = null;
    viewSelectDate3.setOnClickListener(null);
    viewSelectDate3 = null;
    viewUpload.setOnClickListener(null);
    viewUpload = null;

    this.target = null;
  }
}
