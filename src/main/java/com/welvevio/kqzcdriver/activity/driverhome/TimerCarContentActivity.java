/*
 * Shows the scheduled ride held in app.settings as a list of labels and values, and offers a
 * button that reopens the publish form with type 1, where a non-zero type makes the form prefill
 * its text fields from the same app.settings.
 */
package com.welvevio.kqzcdriver.activity.driverhome;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.adapter.GpsInfoAdapter;
import com.welvevio.kqzcdriver.activity.SuperActivity;

public class TimerCarContentActivity extends SuperActivity {
    
    private ListView listView;
    private Button buttonOk;
    
    /**
     * Passed unchanged to GpsInfoAdapter as its last argument.
     */
    private int type = 1;
    
    private void initTitleBar() {
        initBackButton();
        showTitle("定时用车详情");
    }
    
    private void initListView() {
        listView = (ListView) findViewById(R.id.listViewContent);
        String[] labels = resources.getStringArray(R.array.timerCarLabelArray);
        // Values must stay in the order of timerCarLabelArray, since the two arrays are handed to
        // the adapter side by side; the price gets the yuan suffix, e.g. 30 shows as "30元".
        String[] values = {app.settings.date, app.settings.time, app.settings.from
                , app.settings.end, app.settings.passLine, app.settings.price + "元"
                , app.settings.comment};
        listView.setAdapter(new GpsInfoAdapter(this, labels, values, type));
    }
    
    private void initButtons() {
        buttonOk = (Button) findViewById(R.id.buttonOk);
        buttonOk.setOnClickListener(this);
    }
    
    @Override
    public void initViews() {
        initTitleBar();
        initListView();
        initButtons();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if(v == buttonOk) {
            openActivityWithType(PublishNewTimerCarActivity.class, 1);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timer_car_content);
        initViews();
    }

}
