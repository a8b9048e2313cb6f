/*
 * Shows the driver's passenger summary as a two-row name/value list, and on every resume requests
 * the passenger counts from the server under request code 40. onSuccess parses the reply into
 * passengerResult and, when it reports success, posts message 0 to handler; a failed or unparsable
 * reply goes to setError instead. showErrorOrDefault builds the row values from passengerResult,
 * so they stay empty while it is null. Tapping row 0 or row 1 opens the collect-me list or the
 * blocked list.
 */
package com.welvevio.kqzcdriver.activity.driverhome;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.adapter.NameValueAdapter;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.welvevio.kqzcdriver.result.PassengerCountResult;
import com.lyuzhuo.net.http.HttpRequest;

public class MyPassengerHomeActivity extends SuperActivity implements OnItemClickListener {
    private ListView passengerListView;
    private PassengerCountResult passengerResult;
    private int displayMode = 1;
    private PassengerHomeHandler handler = new PassengerHomeHandler(this);
/*要求接口*/
    private void initScreenMetrics() {
        // The byte 40 is the code that onSuccess switches on, so the two values must stay equal or
        // the reply is ignored.
        httpRequest = new HttpRequest((byte) 40, "http://app.carservice.example/jeecg/kqCarInfoController.do?getFriendForDriver", RequestParams.friendListParams(app.settings), this, false);
    

     
    }
/*显示主页*/
    private void onDownloadFailed(){
        initBackButton();
        showTitle("我的乘客");
    }
/*跳转选项*/
    final void showErrorOrDefault() {
        passengerListView = (ListView) findViewById(R.id.listViewMyPassenger);
        passengerListView.setOnItemClickListener(this);


        // Both values start empty so the list can be drawn before any count has arrived; a count
        // of 3 is shown as "3个".
        String[] values = { "", "" };
        if (passengerResult != null) {
            values[0] = passengerResult.collectMeCount + "个";
            values[1] = passengerResult.blockedCount + "个";
        }
        // Row order comes from myPassengerNameArray, and onItemClick assumes index 0 is collect-me
        // and index 1 is blocked, so the array and the switch must change together.
        passengerListView.setAdapter(new NameValueAdapter(this, resources
                .getStringArray(R.array.myPassengerNameArray), values,
                displayMode));
    
     
    }

    @Override
    public void initViews() {

      onDownloadFailed();
      showErrorOrDefault();
    
     
    }

    @Override
    public void onSuccess(byte code, String response) {
        super.onSuccess(code, response);
        switch (code) {
            case 40:
                try {
                    passengerResult = ResponseParser
                            .parsePassengerCount(response);
                    // Parse exceptions and unsuccessful replies both end in setError; only a
                    // successful reply posts message 0 to PassengerHomeHandler.
                    if (passengerResult.success) {
                        handler.sendEmptyMessage(0);
                    } else {
                        setError(passengerResult.message);
                    }
                } catch (Exception e) {
                    setError("数据错误" + e.toString());
                }
                break;
        }
    
    }
/*创建载入页面*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_passenger_home);
        initViews();
     
    }
/*退出*/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any queued handler messages so none is handled after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
     
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == passengerListView) {
            switch (position) {
                case 0:
                    openActivity(MyPassengerCollectMeListActivity.class);
                    break;
                case 1:
                    openActivity(MyPassengerBlockedListActivity.class);
                    break;
            }
        }
    
     
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sending the request in onResume rather than onCreate fetches the counts again each time
        // the screen comes back to the front, for example after closing one of the lists.
        initScreenMetrics();
     
    }
}
