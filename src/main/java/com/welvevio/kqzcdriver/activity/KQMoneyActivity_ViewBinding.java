/*
 * Butter Knife binding for KQMoneyActivity. The constructor looks up the two balance TextViews and
 * the amount EditText. It also hooks the three link rows and the confirm button to the activity's
 * single onClick(View), passing the clicked view so the handler can switch on its id. The four
 * clickable views are kept in fields only so that unbind() can remove their listeners; unbind()
 * then nulls every bound field and the target.
 */
package com.welvevio.kqzcdriver.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.welvevio.kqzcdriver.R;

public class KQMoneyActivity_ViewBinding<T extends KQMoneyActivity> implements Unbinder {
  protected T target;

  private View detailLyView;

  private View historyLyView;

  private View rulesLyView;

  private View buttonOkView;

  /**
   * Every lookup is required. An id missing from the layout, or a view of another type, makes
   * construction fail instead of leaving a null field, and every click is debounced so quick
   * repeats are dropped.
   */
  public KQMoneyActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.allNum = Utils.findRequiredViewAsType(source, R.id.textViewWealthPointsNum, "field 'allNum'", TextView.class);
    target.carriedNum = Utils.findRequiredViewAsType(source, R.id.textViewSpendPointsNum, "field 'carriedNum'", TextView.class);
    target.etNum = Utils.findRequiredViewAsType(source, R.id.editTextNum, "field 'etNum'", EditText.class);
    view = Utils.findRequiredView(source, R.id.kqb_detail_ly, "method 'onClick'");
    detailLyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kqb_history_ly, "method 'onClick'");
    historyLyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.kqb_rules_ly, "method 'onClick'");
    rulesLyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.buttonOk, "method 'onClick'");
    buttonOkView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind() throws because target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.allNum = null;
    target.carriedNum = null;
    target.etNum = null;

    detailLyView.setOnClickListener(null);
    detailLyView = null;
    historyLyView.setOnClickListener(null);
    historyLyView = null;
    rulesLyView.setOnClickListener(null);
    rulesLyView = null;
    buttonOkView.setOnClickListener(null);
    buttonOkView = null;

    this.target = null;
  }
}
