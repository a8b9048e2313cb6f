package com.welvevio.kqzcdriver.activity;

import android.content.DialogInterface;
import android.content.Intent;

import com.welvevio.kqzcdriver.manage.AppCacheManager;

/**
 * "Yes" action of the success dialog. It opens the same page as the withdrawal-history entry.
 */
class KQMoneyActivity$1$1 implements DialogInterface.OnClickListener {
  final KQMoneyActivity$1 outerObserver;

  KQMoneyActivity$1$1(KQMoneyActivity$1 observer) {
    this.outerObserver = observer;
  }

  @Override
  public void onClick(DialogInterface dialogInterface, int i) {
    // The dialog is dismissed before the new page is launched.
    dialogInterface.dismiss();
    if (AppCacheManager.getInstance().getGlobalData(false) == null) {
      this.outerObserver.activity.showLongToast("因缓存数据被清除，所以请重启APP后重试");
      return;
    }
    this.outerObserver.activity.startActivity(new Intent(this.outerObserver.activity, HtmlActivity.class)
            .putExtra("url", AppCacheManager.getInstance().getGlobalData(false).out_page));
  }
}
