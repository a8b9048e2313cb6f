/*
 * Shows the details of one partner picked from a group list. onCreate reads membersId and sizeNum
 * from the launching intent, requests the detail under type 98 and finds the views. onSuccess
 * parses the reply and posts message 0 to the handler on success, or only sets the error
 * otherwise. updateView fills the portrait, name, number and counts from memberDetail, and decides
 * whether the members row can be tapped.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvevio.kqzcdriver.KQDriverApplication;
import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.b.MemberDetail;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.lyuzhuo.net.http.HttpRequest;
import com.lyuzhuo.util.BitmapUtils;
import com.lyuzhuo.util.FileUtils;

public class MemberContentActivity extends SuperActivity {

	/**
	 * Set by readIntent and sent with the detail request; sizeNum also decides in updateView
	 * whether the members row can be tapped.
	 */
	String membersId = "";
	int sizeNum;
	private MemberDetail memberDetail;
	
	ImageView portraitView;
	private TextView nameText;
	private TextView numText;
	private TextView busterText;
	private TextView travelText;
	private LinearLayout membersLayout;
	private TextView membersNumText;
	private ImageView arrowView;
	
	private MemberContentHandler handler = new MemberContentHandler(this);
	
	private void readIntent()
	{
		Intent intent = getIntent();
		membersId = intent.getStringExtra("membersId");
		sizeNum = intent.getExtras().getInt("sizeNum");
	}
	
	private void requestDetail()
	{
		httpRequest = new HttpRequest(
					(byte) 98, 
					"http://app.driverservice.example/jeecg/kqHelpPointInfoController.do?getHelpDetails", 
					RequestParams.memberDetailParams(membersId, sizeNum), 
					this
				);
	}
	
	private void initTitle()
	{
		initBackButton();
		showTitle("我的合伙人");
	}
	
	private void findViews()
	{
		portraitView = (ImageView)findViewById(R.id.imgvPortrait);
		nameText = (TextView)findViewById(R.id.tvName);
		numText = (TextView)findViewById(R.id.tvNum);
		busterText = (TextView)findViewById(R.id.tvBuster);
		travelText = (TextView)findViewById(R.id.tvTravel);
		membersLayout = (LinearLayout)findViewById(R.id.layoutMembers);
		membersNumText = (TextView)findViewById(R.id.tvMembersNum);
		arrowView = (ImageView)findViewById(R.id.imgv);
	}
	
	final void updateView()
	{
		// The portrait falls back to the default header when the member has no cached path or the
		// bitmap is not loaded yet. The callback handed to the image loader receives the bitmap
		// later. Either image is scaled to a ninth of the screen width and rounded.
		Bitmap defaultBitmap = BitmapFactory.decodeResource(resources, R.mipmap.defaultheader);
		String headerPath = FileUtils.getCachePath(memberDetail.portraitUrl);
		if(headerPath.length() > 0)
		{
			Bitmap headerBitmap = KQDriverApplication.imageLoader.loadBitmap(headerPath, new MemberImageCallback(this));
			if(headerBitmap != null)
				portraitView.setImageBitmap(BitmapUtils.roundBitmap(BitmapUtils.zoomBitmap(headerBitmap, KQDriverApplication.screenWidth / 9)));
			else
				portraitView.setImageBitmap(BitmapUtils.roundBitmap(BitmapUtils.zoomBitmap(defaultBitmap, KQDriverApplication.screenWidth / 9)));
		}
		else
			portraitView.setImageBitmap(BitmapUtils.roundBitmap(BitmapUtils.zoomBitmap(defaultBitmap, KQDriverApplication.screenWidth / 9)));
		
		nameText.setText(memberDetail.name);
		numText.setText(memberDetail.number);
		// Counts are turned into strings because TextView.setText(int) would treat an int as a
		// resource id.
		busterText.setText(memberDetail.busterCount + "");
		travelText.setText(memberDetail.travelCount + "");
		membersNumText.setText(memberDetail.membersCount + "");
		
		// The members row opens the next level only when there are members and sizeNum is below 2.
		// For example, 3 members at sizeNum 1 attaches the listener, while sizeNum 2 or a count of
		// 0 hides the arrow and leaves the row without a listener.
		if(memberDetail.membersCount > 0 && sizeNum < 2)
		{
			membersLayout.setOnClickListener(new MemberClickListener(this));
		}
		else
			arrowView.setVisibility(View.GONE);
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
		case 98:
			try {
				memberDetail = ResponseParser.parseMemberDetail(response);
				// On failure only the error is set and no handler message is posted.
				if(memberDetail.success)
					handler.sendEmptyMessage(0);
				else
					setError(memberDetail.message);
			} catch (Exception e) {
				setError("数据错误" + e.toString());
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_member_content);
		
		// readIntent must come first because requestDetail builds its parameters from membersId
		// and sizeNum.
		readIntent();
		requestDetail();
		initViews();
	}

	
}
