package com.welvevio.kqzcdriver.activity;

import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.utils.DialogHelp;
import com.welvevio.kqzcdriver.utils.ErrorHandler;

import rx.Observer;

/**
 * Handles the withdrawal response. A code of 100 counts as success, and anything else goes to
 * ErrorHandler.
 */
class KQMoneyActivity$1 implements Observer<BaseBean> {
  final KQMoneyActivity activity;

  KQMoneyActivity$1(KQMoneyActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCompleted() {
    // Closes the "withdrawing" dialog opened in submitWithdraw.
    activity.hideWaitDialog();
  }

  @Override
  public void onError(Throwable e) {
    ErrorHandler.handleActivityError(activity, KQMoneyActivity.class.getSimpleName(), e, true);
  }

  @Override
  public void onNext(BaseBean baseBean) {
    if (baseBean.code == 100) {
      DialogHelp.createTitledCustomDialog(activity,
              "提现申请成功", "请到 【我的克穷币】 > 【提现记录】 查看，是否现在查看？",
              "是",
              "否",
              new KQMoneyActivity$1$1(this),
              new KQMoneyActivity$1$2(this)).show();

      // The input is cleared and the balance reloaded, so the shown coin amount and the limit
      // checked in submitWithdraw reflect the withdrawal.
      activity.etNum.setText("");
      activity.reload();
    }else {
      ErrorHandler.handleActivityBeanError(activity, KQMoneyActivity.class.getSimpleName(), baseBean);
    }
  }
}
