/*
 * Shows the driver's wallet: the wealth points balance and three related totals, with rows and
 * buttons leading to history, withdraw, recharge and giving screens. requestPointInfo asks for the
 * account under type 90. onSuccess parses the reply into pointAccount and posts message 0 to the
 * handler on success, or shows the error otherwise. updateCounts writes the four values into their
 * text views and copies the balance into app.userInfo.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.b.PointAccount;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.welvevio.kqzcdriver.wxapi.WXPayEntryActivity;
import com.lyuzhuo.net.http.HttpRequest;

public class MyAccountActivity extends SuperActivity{

	private RelativeLayout topLayout;
	private RelativeLayout inOutingLayout;
	private RelativeLayout allOutingLayout;
	private RelativeLayout helpPointsLayout;
	
	private Button okButton;
	private Button payButton;
	private Button givingButton;
	
	private PointAccount pointAccount;
	
	private MyAccountHandler handler = new MyAccountHandler(this);
	
	/**
	 * Called from both onCreate and onResume, so the first open sends it twice and every return to
	 * the screen fetches it again.
	 */
	private void requestPointInfo()
	{
		httpRequest = new HttpRequest(
					(byte) 90, 
					"http://app.driverservice.example/jeecg/kqHelpPointInfoController.do?getPointInfo", 
					RequestParams.pointAccountParams(app.userInfo), 
					this
				);
	}
	
	private void initTitle()
	{
		initBackButton();
		showTitle("我的钱包");
	}
	
	/**
	 * Every row and button sends its taps to onClick.
	 */
	private void findViews()
	{
		topLayout = (RelativeLayout)findViewById(R.id.layoutTop);
		topLayout.setOnClickListener(this);
		inOutingLayout = (RelativeLayout)findViewById(R.id.layoutInOuting);
		inOutingLayout.setOnClickListener(this);
		allOutingLayout = (RelativeLayout)findViewById(R.id.layoutAllOuting);
		allOutingLayout.setOnClickListener(this);
		helpPointsLayout = (RelativeLayout)findViewById(R.id.layoutHelpPoints);
		helpPointsLayout.setOnClickListener(this);
		
		okButton = (Button)findViewById(R.id.buttonOk);
		okButton.setOnClickListener(this);
		
		payButton = (Button)findViewById(R.id.btnPay);
		payButton.setOnClickListener(this);

		givingButton = (Button)findViewById(R.id.btnGiving);
		givingButton.setOnClickListener(this);
	}
	
	/**
	 * Looks the views up again on each call rather than caching them; pointAccount must already be
	 * set by a successful reply.
	 */
	final void updateCounts()
	{
		TextView wealthPointsNumView = (TextView)findViewById(R.id.textViewWealthPointsNum);
		TextView inOutingNumView = (TextView)findViewById(R.id.textViewInOutingNum);
		TextView totalOutingNumView = (TextView)findViewById(R.id.textViewTotalOutingNum);
		TextView helpPointsNumView = (TextView)findViewById(R.id.textViewHelpPointsNum);
		
		// Numbers are concatenated with "" because TextView.setText(int) would look them up as
		// resource ids.
		wealthPointsNumView.setText(pointAccount.wealthPoints + "");
		inOutingNumView.setText(pointAccount.inOuting + "");
		totalOutingNumView.setText(pointAccount.totalOuting + "");
		helpPointsNumView.setText(pointAccount.helpPoints + "");
		
		//同步app内的账户钱总数
		app.userInfo.wealthPoints = pointAccount.wealthPoints;
	}
	
	@Override
	public void initViews() {
		initTitle();
		findViews();
	}

	@Override
	public void onSuccess(byte requestType, String response) {
		super.onSuccess(requestType, response);
		switch(requestType)
		{
		case 90:
			try {
				pointAccount = ResponseParser.parsePointAccount(response);
				if(pointAccount.success)
					handler.sendEmptyMessage(0);
				else
					setError(pointAccount.message);
			} catch (Exception e) {
				setError("数据错误" + e.toString());
			}
			break;
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		if(view == topLayout)
		{
			// Tapping the balance area opens the wealth point history.
			openActivity(WealthPointHistoryListActivity.class);
		}
		else if(view == inOutingLayout)
		{
			// no action for this entry
		}
		else if(view == allOutingLayout)
		{
			openActivity(WithdrawRecordListActivity.class);
		}
		else if(view == helpPointsLayout)
		{
			openActivity(HelpPointsHistoryListActivity.class);
		}
		else if(view == okButton)
		{
			//提现
			openActivity(WithdrawActivity.class);
		}
		else if (view == payButton){
			//充值
			openActivityWithType(WXPayEntryActivity.class,0);
		}
		else if (view == givingButton){
			//赠送爱心
			openActivity(GivingActivity.class);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_account);
		
		initViews();
		requestPointInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so none reaches the activity after it is destroyed.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshing on resume shows balances changed in the withdraw, recharge or giving screens
		// when the driver comes back.
		requestPointInfo();
	}
}
