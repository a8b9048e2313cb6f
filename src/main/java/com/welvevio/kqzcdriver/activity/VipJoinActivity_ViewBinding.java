/*
 * Connects a VipJoinActivity to its layout through ButterKnife. The constructor looks up each
 * required id in the source view and assigns it to the activity's fields. It also attaches
 * debounced click listeners that forward every tap to target.onClick. The views that got listeners
 * are kept so that unbind can detach them, clear the activity's fields and drop the target. unbind
 * may run only once for each binding.
 */
package com.welvevio.kqzcdriver.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

@SuppressWarnings("unchecked")
public class VipJoinActivity_ViewBinding<T extends VipJoinActivity> implements Unbinder {
  /**
   * The activity whose fields are filled. It is set to null by unbind, and that null is what makes
   * a second unbind throw.
   */
  protected T target;

  /**
   * These views are held only so that unbind can remove their click listeners.
   */
  private View money998View;

  private View money198View;

  private View rlNo1View;

  private View rlNo2View;

  private View rlNo3View;

  private View rlNo4View;

  private View rlNo5View;

  private View switchNoView;

  private View creditView;

  /**
   * Each lookup fails if the id is missing from the source view. The description string names the
   * field or method that needed it in that failure.
   */
  public VipJoinActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.parentNo = Utils.findRequiredViewAsType(source, R.id.parentNo, "field 'parentNo'", EditText.class);
    target.img1 = Utils.findRequiredViewAsType(source, R.id.img1, "field 'img1'", ImageView.class);
    target.no1 = Utils.findRequiredViewAsType(source, R.id.no1, "field 'no1'", TextView.class);
    target.no2 = Utils.findRequiredViewAsType(source, R.id.no2, "field 'no2'", TextView.class);
    target.img2 = Utils.findRequiredViewAsType(source, R.id.img2, "field 'img2'", ImageView.class);
    target.no3 = Utils.findRequiredViewAsType(source, R.id.no3, "field 'no3'", TextView.class);
    target.img3 = Utils.findRequiredViewAsType(source, R.id.img3, "field 'img3'", ImageView.class);
    target.no4 = Utils.findRequiredViewAsType(source, R.id.no4, "field 'no4'", TextView.class);
    target.img4 = Utils.findRequiredViewAsType(source, R.id.img4, "field 'img4'", ImageView.class);
    target.no5 = Utils.findRequiredViewAsType(source, R.id.no5, "field 'no5'", TextView.class);
    target.img5 = Utils.findRequiredViewAsType(source, R.id.img5, "field 'img5'", ImageView.class);
    // switchNo, money_998 and money_198 are both fields and click targets. Each view is found
    // once, cast for the field and reused for the listener.
    view = Utils.findRequiredView(source, R.id.switchNo, "field 'switchNo' and method 'onClick'");
    target.switchNo = Utils.castView(view, R.id.switchNo, "field 'switchNo'", TextView.class);
    switchNoView = view;
    // ButterKnife's debouncing listener drops repeat taps that arrive before it resets, so a quick
    // double tap calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.money_998, "field 'money998' and method 'onClick'");
    target.money998 = Utils.castView(view, R.id.money_998, "field 'money998'", TextView.class);
    money998View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.money_198, "field 'money198' and method 'onClick'");
    target.money198 = Utils.castView(view, R.id.money_198, "field 'money198'", TextView.class);
    money198View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The five rows and credit only trigger onClick. No activity field holds them, so only the
    // local reference is kept.
    view = Utils.findRequiredView(source, R.id.rl_no1, "method 'onClick'");
    rlNo1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_no2, "method 'onClick'");
    rlNo2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_no3, "method 'onClick'");
    rlNo3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_no4, "method 'onClick'");
    rlNo4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rl_no5, "method 'onClick'");
    rlNo5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The credit view is the one that leads to joinTeam through onClick.
    view = Utils.findRequiredView(source, R.id.credit, "method 'onClick'");
    creditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Clears the fields in the same set the constructor filled, then detaches the nine listeners, so
   * the activity no longer reaches those views.
   */
  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws IllegalStateException rather than dereferencing the views that were
    // already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.parentNo = null;
    target.img1 = null;
    target.no1 = null;
    target.no2 = null;
    target.img2 = null;
    target.no3 = null;
    target.img3 = null;
    target.no4 = null;
    target.img4 = null;
    target.no5 = null;
    target.img5 = null;
    target.switchNo = null;
    target.money998 = null;
    target.money198 = null;

    switchNoView.setOnClickListener(null);
    switchNoView = null;
    money998View.setOnClickListener(null);
    money998View = null;
    money198View.setOnClickListener(null);
    money198View = null;
    rlNo1View.setOnClickListener(null);
    rlNo1View = null;
    rlNo2View.setOnClickListener(null);
    rlNo2View = null;
    rlNo3View.setOnClickListener(null);
    rlNo3View = null;
    rlNo4View.setOnClickListener(null);
    rlNo4View = null;
    rlNo5View.setOnClickListener(null);
    rlNo5View = null;
    creditView.setOnClickListener(null);
    creditView = null;

    // Clearing target last marks this binding as used up.
    this.target = null;
  }
}
