/*
 * Shows a group leader's summary and the members of the group, and opens a member's detail on tap.
 * onCreate reads membersId and sizeNum, builds the list and requests the group under type 96.
 * onSuccess parses the reply into groupResult and posts message 0 to the handler on success.
 * onGroupLoaded fills the leader header, replaces members with the returned list and binds a new
 * adapter. A tap passes the member's membersId and the unchanged sizeNum to MemberContentActivity.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvevio.kqzcdriver.KQDriverApplication;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.a.GroupListAdapter;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.b.GroupResult;
import com.welvevio.kqzcdriver.c.GroupMember;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.lyuzhuo.net.http.HttpRequest;
import com.lyuzhuo.util.BitmapUtils;
import com.lyuzhuo.util.FileUtils;

import java.util.ArrayList;

public class MyGroupActivity extends SuperActivity implements AdapterView.OnItemClickListener {

	private ListView listView;
	
	private GroupListAdapter adapter;
	
	private GroupResult groupResult;
	
	/**
	 * Received from the caller and used here only to pass on to MemberContentActivity, where it
	 * decides whether the members row can be tapped.
	 */
	private int sizeNum = 0;
	private String membersId = "";
	
	private ArrayList<GroupMember> members = new ArrayList<GroupMember>();
	
	private MyGroupHandler handler = new MyGroupHandler(this);
	
	private void readIntent()
	{
		Intent intent = getIntent();
		membersId = intent.getStringExtra("membersId");
		sizeNum = intent.getExtras().getInt("sizeNum");
	}
	
	private void requestGroupInfo()
	{
		httpRequest = new HttpRequest(
					(byte) 96,
					"http://app.driverservice.example/jeecg/kqHelpPointInfoController.do?getGroupInfo",
					RequestParams.groupParams(membersId),
					this
				);
	}
	
	private void initTitle()
	{
		initBackButton();
		showTitle("我的团队");
	}
	
	/**
	 * Uses the same portrait rule as the member screen: the cached bitmap when available, the
	 * default header otherwise, scaled to a ninth of the screen width and rounded. The callback
	 * receives the target view so a bitmap that arrives later can be set on it.
	 */
	private void updateLeaderInfo()
	{
		ImageView leaderHeaderView = (ImageView)findViewById(R.id.imageViewLeaderHeader);
		TextView leaderNameView = (TextView)findViewById(R.id.textViewLeaderName);
		TextView memberNumView = (TextView)findViewById(R.id.textViewNum);
		
		Bitmap defaultBitmap = BitmapFactory.decodeResource(resources, R.mipmap.defaultheader);
		String headerPath = FileUtils.getCachePath(groupResult.leader.headerUrl); 
		if(headerPath.length() > 0)
		{
			Bitmap headerBitmap = KQDriverApplication.imageLoader.loadBitmap(headerPath, new GroupImageCallback(this, leaderHeaderView));
			if(headerBitmap != null)
				leaderHeaderView.setImageBitmap(BitmapUtils.roundBitmap(BitmapUtils.zoomBitmap(headerBitmap, KQDriverApplication.screenWidth / 9)));
			else
				leaderHeaderView.setImageBitmap(BitmapUtils.roundBitmap(BitmapUtils.zoomBitmap(defaultBitmap, KQDriverApplication.screenWidth / 9)));
		}
		else
			leaderHeaderView.setImageBitmap(BitmapUtils.roundBitmap(BitmapUtils.zoomBitmap(defaultBitmap, KQDriverApplication.screenWidth / 9)));
		
		leaderNameView.setText(groupResult.leader.name);
		memberNumView.setText(groupResult.leader.memberCount);
	}
	
	private void initListView()
	{
		listView = (ListView)findViewById(R.id.listViewMyGroup);
		listView.setOnItemClickListener(this);
		
		bindAdapter();
	}
	
	private void bindAdapter()
	{
		// Creates a new adapter on each call instead of notifying the old one.
		adapter = new GroupListAdapter(this, members);
		listView.setAdapter(adapter);
	}
	
	final void onGroupLoaded()
	{
		updateLeaderInfo();
		// Replaces rather than appends, so a repeated load shows only the latest members.
		members.clear();
		members.addAll(groupResult.members);
		bindAdapter();
	}
	
	@Override
	public void initViews() {
		initTitle();
		initListView();
	}

	@Override
	public void onSuccess(byte requestType, String response) {
		super.onSuccess(requestType, response);
		switch(requestType)
		{
		case 96:
			try {
				groupResult = ResponseParser.parseGroup(response);
				if(groupResult.success)
					handler.sendEmptyMessage(0);
				else
					setError(groupResult.message);
			} catch (Exception e) {
				setError("数据错误" + e.toString());
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_group);
		
		// readIntent comes first because groupParams needs membersId.
		readIntent();
		initViews();
		requestGroupInfo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent == listView)
		{
			// This plain ListView has no header row, so position indexes members directly.
			GroupMember member = members.get(position);
			Intent intent = new Intent(this, MemberContentActivity.class);
			intent.putExtra("membersId", member.membersId);
			intent.putExtra("sizeNum", sizeNum);
			startActivityForResult(intent, 888);
		}
	}
}
