package com.welvevio.kqzcdriver.activity;

import com.welvevio.kqzcdriver.bean.BaseBean;
import com.welvevio.kqzcdriver.bean.TravelMoneyBean;
import com.welvevio.kqzcdriver.utils.ErrorHandler;

import rx.Observer;

/**
 * Handles the balance query. Only a code of 100 updates coinInfo and the two counters.
 */
class KQMoneyActivity$2 implements Observer<BaseBean<TravelMoneyBean, Void>> {
  final KQMoneyActivity activity;

  KQMoneyActivity$2(KQMoneyActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCompleted() {
    activity.hideWaitDialog();
  }

  @Override
  public void onError(Throwable e) {
    ErrorHandler.handleActivityError(activity, KQMoneyActivity.class.getSimpleName(), e, true);
  }

  @Override
  public void onNext(BaseBean<TravelMoneyBean, Void> baseBean) {
    if (baseBean.code == 100) {
      // Stored for submitWithdraw's limit check. total_coin goes to allNum and coin, the
      // withdrawable part, goes to carriedNum.
      activity.coinInfo = baseBean.data;
      activity.allNum.setText(String.valueOf(baseBean.data.total_coin));
      activity.carriedNum.setText(String.valueOf(baseBean.data.coin));
    }else {
      // On failure coinInfo keeps its previous value, which is null if no load has ever succeeded.
      ErrorHandler.handleActivityBeanError(activity, KQMoneyActivity.class.getSimpleName(), baseBean);
    }
  }
}
