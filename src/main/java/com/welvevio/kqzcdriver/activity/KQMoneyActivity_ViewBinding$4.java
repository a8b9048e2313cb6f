package com.welvevio.kqzcdriver.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Forwards clicks on the OK button. The clicked view is passed on so onClick can branch on its ID.
 */
class KQMoneyActivity_ViewBinding$4 extends DebouncingOnClickListener {
  final KQMoneyActivity_ViewBinding binding;
  final KQMoneyActivity activity;

  KQMoneyActivity_ViewBinding$4(KQMoneyActivity_ViewBinding binding, KQMoneyActivity activity) {
    this.binding = binding;
    this.activity = activity;
  }

  @Override
  public void doClick(View finder) {
    activity.onClick(finder);
  }
}
