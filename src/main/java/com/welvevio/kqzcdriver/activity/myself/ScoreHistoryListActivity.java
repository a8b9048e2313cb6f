package com.welvevio.kqzcdriver.activity.myself;

import android.os.Bundle;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;

/**
 * 积分历史
 */
public class ScoreHistoryListActivity extends SuperActivity {
	/**
	 * 标题栏
	 */
	private void initScreenMetrics() {
		this.initBackButton();
		this.showTitle("积分历史");
	}// end of initScreenMetrics
	
	@Override
	public void initViews() {
		this.initScreenMetrics();
	}// end of initViews

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.activity_score_history_list);
		
		this.initViews();
	}// end of onCreate
}// end of ScoreHistoryListActivity
