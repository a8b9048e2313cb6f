package com.welvevio.kqzcdriver.activity;

import android.content.DialogInterface;

/**
 * "No" action of the success dialog. It only closes the dialog.
 */
class KQMoneyActivity$1$2 implements DialogInterface.OnClickListener {
  final KQMoneyActivity$1 outerObserver;

  KQMoneyActivity$1$2(KQMoneyActivity$1 observer) {
    this.outerObserver = observer;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    dialogInterface.dismiss();
  }
}
