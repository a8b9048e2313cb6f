/*
 * Lets the driver tick any number of in-car facilities from a fixed array and saves the choice.
 * The checklist is seeded from app.settings.inCarThings by substring match, and each tap toggles
 * one entry of thingChecked. The right title button joins the checked names with commas and sends
 * them under code 38 together with the list. A successful reply posts message 0 to handler, and
 * hideKeyboard stores the joined string in settings and finishes.
 */
package com.welvevio.kqzcdriver.activity.driverhome;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.adapter.CheckAdapter;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.welvevio.kqzcdriver.response.SimpleResult;
import com.lyuzhuo.net.http.HttpRequest;

import java.util.ArrayList;

public class MyServiceInCarThingsActivity extends SuperActivity implements OnItemClickListener {
    private String[] thingNames;
    private boolean[] thingChecked;
    private ListView listView;
    private CheckAdapter adapter;
    /**
     * Comma-joined checked names, built on submit and stored in settings only after the server
     * accepts them.
     */
    private String selectedThings = "";
    private InCarThingsHandler handler = new InCarThingsHandler(this);
    private SimpleResult saveResult;

    private void initScreenMetrics(){
        initBackButton();
        showTitle("车内设施");
        initRightButton("确定");
    }
/*绘制车内设施*/
    private void onDownloadFailed() {
        listView = (ListView) findViewById(R.id.listViewInCarThings);
        listView.setOnItemClickListener(this);


        thingNames = resources
                .getStringArray(R.array.myServiceInCarThingsNameArray);
        thingChecked = new boolean[thingNames.length];


        for (int i = 0; i < thingChecked.length; i++) {
            // This is a substring test on the stored comma-joined text, not a match on whole
            // items.
            if (app.settings.inCarThings.indexOf(thingNames[i]) != -1) {
                thingChecked[i] = true;
            }
        }


        adapter = new CheckAdapter(this, thingNames, thingChecked);
        listView.setAdapter(adapter);
    }
/*提交选中的车内设施*/
    private void showErrorOrDefault() {
        // Resetting here keeps a repeated submit from appending onto the previous string.
        selectedThings = "";
        ArrayList<String> things = new ArrayList<String>();


        for (int i = 0; i < thingNames.length; i++) {
            if (thingChecked[i]) {
                things.add(thingNames[i]);


                // The comma goes only between names; checking two items A and B gives "A,B".
                if (selectedThings.length() > 0) {
                    selectedThings += ",";
                }
                selectedThings += thingNames[i];
            }
        }


        // Unlike the feature screen there is no upper limit. An empty selection sends an empty
        // list, and on success it stores "".
        httpRequest = new HttpRequest((byte) 38,
                "http://app.carservice.example/jeecg/kqCarInfoController.do?settingCarThings",
                RequestParams.carThingsParams(app.settings, things), this);
    }

    final void hideKeyboard() {
        showToast("操作成功");
        // Written only after success, so a rejected save leaves the previous facilities in place.
        app.settings.inCarThings = selectedThings;


        finish();
    
     
    }

    @Override
    public void initViews() {
        initScreenMetrics();
        onDownloadFailed();
    
     
    }

    @Override
    public void onSuccess(byte code, String response) {
        super.onSuccess(code, response);
        switch (code) {
            case 38:
                try {
                    saveResult = ResponseParser.parseSimpleResult(response);
                    if (saveResult.success) {
                        handler.sendEmptyMessage(0);
                    } else {
                        setError(saveResult.message);
                    }
                } catch (Exception e) {
                    setError("数据错误" + e.toString());
                }
                break;
        }
    
     
    }
/*点击响应*/
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == buttonTitleRight) {
            showErrorOrDefault();
        }
    
     
    }
/*创建载入*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_service_in_car_things);
        initViews();
    
     
    }
/*退出*/
    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    
     
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == listView) {
            // Each tap simply flips the entry, with no cap on how many can be checked.
            thingChecked[position] = !thingChecked[position];
            adapter.notifyDataSetChanged();
        }
    
     
    }
}
