/*
 * Lets the driver pick up to five service features from a fixed string array and saves the choice
 * to the server. onDownloadFailed builds the checklist and pre-checks each name found in
 * app.settings.serviceFeatures. Row taps toggle featureChecked and block a sixth check. The right
 * title button calls showErrorOrDefault, which joins the checked names and sends them under code
 * 36; a successful reply posts message 0, and hideKeyboard writes the joined string back to
 * settings and closes the screen.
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

public class MyServiceFeatureListActivity extends SuperActivity implements OnItemClickListener {
    private String[] featureNames;
    private boolean[] featureChecked;
    private ListView featureListView;
    private CheckAdapter featureAdapter;
    /**
     * Comma-joined names of the checked features. It is built when the user submits and copied
     * into settings only after the server accepts it.
     */
    private String selectedFeatures = "";
    private FeatureHandler handler = new FeatureHandler(this);
    private SimpleResult saveResult;
/*标题栏*/
    private void initScreenMetrics() {
        initBackButton();
        showTitle("服务特色");
        initRightButton("确定");
     
    }
/*绘制显示*/
    private void onDownloadFailed(){
        featureListView = (ListView) findViewById(R.id.listViewFeature);
        featureListView.setOnItemClickListener(this);


        featureNames = resources.getStringArray(R.array.myServiceFeatureNameArray);
        featureChecked = new boolean[featureNames.length];


        for (int i = 0; i < featureChecked.length; i++) {
            // indexOf is a substring test on the comma-joined stored text, so any name that
            // appears anywhere inside it is checked.
            if (app.settings.serviceFeatures.indexOf(featureNames[i]) != -1) {
                featureChecked[i] = true;
            }
        }


        featureAdapter = new CheckAdapter(this, featureNames, featureChecked);
        featureListView.setAdapter(featureAdapter);
    
     
    }
/*提交选中的服务特色*/
    private void showErrorOrDefault() {
        // Resetting on each submit stops a second tap from appending to the previous result.
        selectedFeatures = "";
        ArrayList<String> features = new ArrayList<String>();


        int count = 0;
        for (int i = 0; i < featureNames.length; i++) {
            if (featureChecked[i]) {
                features.add(featureNames[i]);


                // A comma goes only between names, so checking A and C gives "A,C" with no leading
                // comma.
                if (selectedFeatures.length() > 0) {
                    selectedFeatures += ",";
                }
                selectedFeatures += featureNames[i];
                count++;
            }
        }


        // This repeats the limit from onItemClick; with six names checked nothing is sent and only
        // the toast is shown.
        if (count > 5) {
            showToast("最多可以选择5个");
        } else {
            httpRequest = new HttpRequest((byte) 36,
                    "http://app.carservice.example/jeecg/kqCarInfoController.do?settingFeature",
                    RequestParams.featureParams(app.settings, features), this);
        }
    
     
    }
/*保存成功*/
    final void hideKeyboard() {
        showToast("操作成功");
        // Settings change only on success, so a rejected save keeps the old features.
        app.settings.serviceFeatures = selectedFeatures;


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
            case 36:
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

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == buttonTitleRight) {
            showErrorOrDefault();
        }
    
     
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_service_feature_list);
        initViews();
    
     
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    
     
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == featureListView) {
            int count = 0;
            for (int i = 0; i < featureChecked.length; i++) {
                if (featureChecked[i]) {
                    count++;
                }
            }


            // Unchecking is always allowed, but checking needs fewer than five rows already
            // checked. With five checked, tapping a checked row drops the count to four, while
            // tapping an unchecked row only shows the toast.
            if (!featureChecked[position] && count >= 5) {
                showToast("最多可以选择5个");
            } else {
                featureChecked[position] = !featureChecked[position];
                featureAdapter.notifyDataSetChanged();
            }
        }
    
     
    }
}
