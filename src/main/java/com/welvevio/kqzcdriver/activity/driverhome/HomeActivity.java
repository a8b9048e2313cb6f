/*
 * Shows the top-level menu as a text list built from the homeMenuNameArray string resource and
 * opens the screen chosen by the tapped row's position. initViews sets the title, then binds the
 * list and its adapter. The order of entries in the resource array must match the position cases
 * in onItemClick.
 */
package com.welvevio.kqzcdriver.activity.driverhome;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.adapter.TextListAdapter;
import com.welvevio.kqzcdriver.data.PageUrls;

public class HomeActivity extends SuperActivity implements AdapterView.OnItemClickListener {

    private ListView menuList;

    private void initScreenMetrics() {
        initBackButton();
        showTitle("乐行司机");
    }

    private void onDownloadFailed() {
        menuList = (ListView) findViewById(R.id.listViewHome);
        menuList.setOnItemClickListener(this);
        // The listener is attached before the adapter is set, and both happen inside this method.
        showErrorOrDefault();
    }

    private void showErrorOrDefault() {
        menuList.setAdapter(new TextListAdapter(this, resources.getStringArray(R.array.homeMenuNameArray), 0));
    }

    @Override
    public void initViews() {
        initScreenMetrics();
        onDownloadFailed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        initViews();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == menuList) {
            // Positions 0 to 4 are handled, so any further entries in the string array do nothing
            // when tapped.
            switch (position) {
                case 0:
                    openActivity(DriverHomeActivity.class);
                    break;
                case 1:
                    openActivity(MyServiceHomeActivity.class);
                    break;
                case 2:
                    openActivity(MyPassengerHomeActivity.class);
                    break;
                case 3:
                    openWebContent("我的活动", "", PageUrls.myActivity);
                    break;
                case 4:
                    openActivity(PublishNewTimerCarActivity.class);
                    break;
            }
        }
    }
}
