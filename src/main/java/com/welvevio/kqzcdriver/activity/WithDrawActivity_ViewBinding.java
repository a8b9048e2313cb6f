/*
 * Connects a WithDrawActivity to its layout through ButterKnife. It fills the two point-count
 * TextViews and the amount EditText, then attaches debounced listeners to four views that forward
 * taps to target.onClick. unbind clears those fields, detaches the listeners and drops the target,
 * and it can run only once.
 */
package com.welvevio.kqzcdriver.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

@SuppressWarnings("unchecked")
public class WithDrawActivity_ViewBinding<T extends WithDrawActivity> implements Unbinder {
  protected T target;

  private View kqbDetailView;

  private View kqbHistoryView;

  private View kqbRulesView;

  private View buttonOkView;

  /**
   * The three lookups fail if their ids are missing from the source view. Then each click target
   * is found, stored for unbind and given a listener that calls the same onClick.
   */
  public WithDrawActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.wealthPointsNum = Utils.findRequiredViewAsType(source, R.id.textViewWealthPointsNum, "field 'wealthPointsNum'", TextView.class);
    target.spendPointsNum = Utils.findRequiredViewAsType(source, R.id.textViewSpendPointsNum, "field 'spendPointsNum'", TextView.class);
    target.inputNum = Utils.findRequiredViewAsType(source, R.id.editTextNum, "field 'inputNum'", EditText.class);
    // None of the four click views is an activity field, so only the local references are kept.
    view = Utils.findRequiredView(source, R.id.kqb_detail_ly, "method 'onClick'");
    kqbDetailView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.kqb_history_ly, "method 'onClick'");
    kqbHistoryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.kqb_rules_ly, "method 'onClick'");
    kqbRulesView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonOk, "method 'onClick'");
    buttonOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * The fields are nulled first, then each stored view loses its listener and is dropped, and
   * finally target is cleared.
   */
  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a second call throws rather than touching views
    // that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.wealthPointsNum = null;
    target.spendPointsNum = null;
    target.inputNum = null;

    kqbDetailView.setOnClickListener(null);
    kqbDetailView = null;
    kqbHistoryView.setOnClickListener(null);
    kqbHistoryView = null;
    kqbRulesView.setOnClickListener(null);
    kqbRulesView = null;
    buttonOkView.setOnClickListener(null);
    buttonOkView = null;

    this.target = null;
  }
}
