/*
 * Shows the driver's wealth balances and lets the driver turn wealth points into a withdrawal.
 * onCreate builds the views and then builds request type 97 for the money info. A successful reply
 * posts message 1 to handler, and showMoneyInfo writes current wealth, this week's wealth and the
 * referred-member count into three labels. Pressing OK checks the amount in hideKeyboard and
 * builds request type 95, whose successful reply posts message 0. A refused reply or a parse error
 * of either type only sets an error.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.response.SimpleResult;
import com.welvevio.kqzcdriver.result.UserMoneyResponse;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.lyuzhuo.net.http.HttpRequest;

/**
 * 提现
 */
public class WithdrawActivity extends SuperActivity {
	/**
	 * views
	 */
	private TextView currentWealthText;
	private TextView weekWealthText;
	private TextView referralCountText;
	
	private EditText amountEdit;
	private Button okButton;
	
	/**
	 * Holds the reply to the withdrawal request (type 95), kept apart from moneyInfo, which holds
	 * the reply to the money-info request (type 97).
	 */
	private SimpleResult response;
	private UserMoneyResponse moneyInfo;
	
	/**
	 * Gets message 1 after the money info arrives and message 0 after a withdrawal is accepted;
	 * its queue is cleared in onDestroy.
	 */
	private WithdrawHandler handler = new WithdrawHandler(this);
	
	/**
	 * 请求用户资金信息
	 */
	private void initScreenMetrics() {
		this.httpRequest =
				new HttpRequest(
						(byte) 97,
						"http://app.driver-platform.example/jeecg/kqWealthPointInfoController.do?getUserMoneyInfo",
						RequestParams.userMoneyInfo(this.app.userInfo),
						this);
	}// end of initScreenMetrics

	/**
	 * 标题栏
	 */
	private void onDownloadFailed() {
		this.initBackButton();
		this.showTitle("提现");
	}// end of onDownloadFailed
	
	/**
	 * 视图
	 */
	private void showErrorOrDefault() {
		this.currentWealthText = (TextView) this.findViewById(R.id.tvBusteNum);
		this.weekWealthText = (TextView) this.findViewById(R.id.tvConsumptionNum);
		this.referralCountText = (TextView) this.findViewById(R.id.tvMembersNum);
		
		this.amountEdit = (EditText) this.findViewById(R.id.editTextNum);
		this.okButton = (Button) this.findViewById(R.id.buttonOk);
		this.okButton.setOnClickListener(this);
	}// end of showErrorOrDefault
	
	/**
	 * 提交提现
	 */
	private void hideKeyboard() {
		String amount = this.amountEdit.getText().toString().trim();
		// The input is trimmed first, so an entry of only spaces counts as empty and shows the
		// prompt instead of building a request.
		if (amount.length() == 0) {
			this.showToast("请输入提现创富币数量");
		} else {
			try {
				// Any whole number that Integer.parseInt accepts, including 0 or a negative value,
				// is sent as is; text such as "12.5" or a value above Integer.MAX_VALUE throws and
				// shows the invalid-amount toast.
				int iAmount = Integer.parseInt(amount);
				this.httpRequest =
						new HttpRequest(
								(byte) 95,
								"http://app.driver-platform.example/jeecg/kqWealthPointInfoController.do?getWPointToMnInfo",
								RequestParams.wealthPointToMoney(this.app.userInfo, iAmount),
								this);
			} catch (Exception e) {
				// The catch also covers building the request, so any exception there shows the
				// same toast and leaves httpRequest unassigned.
				this.showToast("创富币数量输入非法");
				return;
			}// end try
		}// end if
	}// end of hideKeyboard
	
	/**
	 * 显示用户资金信息
	 */
	final void showMoneyInfo() {
		// Reads moneyInfo, which is set only once a type 97 reply has been parsed.
		this.currentWealthText.setText("现有创富:" + this.moneyInfo.currentWealth);
		this.weekWealthText.setText("本周创富:" + this.moneyInfo.weekWealth);
		this.referralCountText.setText("已推荐会员:" + this.moneyInfo.recommendedMembers);
	}// end of showMoneyInfo
	
	@Override
	public void initViews() {
		this.onDownloadFailed();
		this.showErrorOrDefault();
	}// end of initViews
	
	/*
	 * (non-Javadoc)
	 * @see com.welvevio.kqzcdriver.activity.SuperActivity#onSuccess(byte, java.lang.String)
	 */
	@Override
	public void onSuccess(byte requestType, String requestResult) {
		super.onSuccess(requestType, requestResult);
		
		try {
			switch (requestType) {
			case 97:
				this.moneyInfo =
						ResponseParser.parseUserMoneyInfo(requestResult);
				// On failure the labels keep their previous text and the server message is shown.
				if (this.moneyInfo.success) {
					this.handler.sendEmptyMessage(1);
				} else {
					this.setError(this.moneyInfo.message);
				}
				break;
				
			case 95:
				this.response =
						ResponseParser.parseSimpleResult(requestResult);
				if (this.response.success) {
					this.handler.sendEmptyMessage(0);
				} else {
					this.setError(this.response.message);
				}
				break;
			}
		} catch (Exception e) {
			this.setError("数据错误" + e.toString());
		}
	}// end of onSuccess
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		if (v == this.okButton) {
			/**
			 * 提交表单信息
			 */
			this.hideKeyboard();
		} else if (v == this.buttonTitleRight) {
			/**
			 * 信息设置
			 */
			this.openActivity(BankCardActivity.class);
		}
	}// end of onClick

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_withdraw);
		
		// Views are built before the request so that the labels exist when showMoneyInfo fills
		// them.
		this.initViews();
		/**
		 * 请求数据
		 */
		this.initScreenMetrics();
	}// end of onCreate

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Clears pending messages so that neither reply is handled after the activity is
		// destroyed.
		this.handler.removeCallbacksAndMessages(null);
	}// end of onDestroy
}// end of WithdrawActivity
