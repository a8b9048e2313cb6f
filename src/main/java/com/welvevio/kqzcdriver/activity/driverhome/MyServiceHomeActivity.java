/*
 * Shows the driver's service settings (car type, features and in-car things) as a three-row list
 * and opens the matching editor when a row is tapped. The rows are rebuilt from app.settings in
 * onResume, so a value saved in an editor appears as soon as the user returns here.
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

public class MyServiceHomeActivity extends SuperActivity implements OnItemClickListener {
    private ListView listView;
    private int displayMode = 0;

    private void initScreenMetrics() {
        initBackButton();
        showTitle("我的服务");
    
     
    }
/*显示主页*/
    private void onDownloadFailed() {
        listView = (ListView) findViewById(R.id.listViewMyService);
        listView.setOnItemClickListener(this);


        // These are placeholders for settings that are empty. The car type entry is always
        // replaced by getCarType.
        String[] values = { "舒适车型", "选择服务特色", "选择车内设施" };
        values[0] = app.settings.getCarType();


        // An empty string keeps the prompt text; with no features saved, the row reads "选择服务特色".
        if (app.settings.serviceFeatures.length() > 0) {
            values[1] = app.settings.serviceFeatures;
        }

        if (app.settings.inCarThings.length() > 0) {
            values[2] = app.settings.inCarThings;
        }

        listView.setAdapter(new NameValueAdapter(this, resources
                .getStringArray(R.array.myServiceNameArray), values,
                displayMode));
    
     
    }

    @Override
    public void initViews() {
        initScreenMetrics();
    
     
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_service_home);
        initViews();
    
     
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listView) {
            // Positions follow myServiceNameArray, which must list its rows in the same order as
            // values.
            switch (position) {
                case 0:
                    openActivity(MyServiceSetCarTypeActivity.class);
                    break;
                case 1:
                    openActivity(MyServiceFeatureListActivity.class);
                    break;
                case 2:
                    openActivity(MyServiceInCarThingsActivity.class);
                    break;
            }
        }
    
     
    }

    @Override
    public void onResume() {
        super.onResume();
        // Calling this here rather than in onCreate both builds the list for the first time and
        // refreshes it after each editor closes.
        onDownloadFailed();
    
     
    }
}
