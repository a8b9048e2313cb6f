/*
 * Lets the driver choose exactly one car type and saves it. The list shows the first carTypeCount
 * + 3 names of carTypeNameArray, with the current carTypeIndex checked, and each tap moves the
 * single check. The right title button sends the checked index under code 34. A successful reply
 * posts message 0 to handler, and hideKeyboard stores that index in app.settings.carTypeIndex and
 * closes the screen.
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

public class MyServiceSetCarTypeActivity extends SuperActivity implements OnItemClickListener {
    private ListView listView;
    private CheckAdapter adapter;
    private boolean[] typeChecked;
    /**
     * Index of the checked row captured at submit time, so that hideKeyboard saves the same value
     * that was sent.
     */
    private int selectedIndex;
    private SimpleResult saveResult;
    private SetCarTypeHandler handler = new SetCarTypeHandler(this);
/*标题栏*/
    private void initScreenMetrics(){
        initBackButton();
        showTitle("设置车型");
        initRightButton("确定");
    }
/*显示车型列表*/
    private void onDownloadFailed(){
        listView = (ListView) findViewById(R.id.listViewCarType);

        String[] names = resources.getStringArray(R.array.carTypeNameArray);
        // The row count is carTypeCount plus three; a carTypeCount of 2 gives five rows.
        // carTypeNameArray must have at least that many entries or the copy loop throws
        // ArrayIndexOutOfBoundsException.
        String[] owned = new String[app.settings.carTypeCount + 3];
        System.out.println(app.settings.carTypeCount);

        for (int i = 0; i < owned.length; i++) {
            owned[i] = names[i];
        }



        typeChecked = new boolean[owned.length];


        // A stored index beyond the shown rows leaves nothing checked instead of throwing.
        if (app.settings.carTypeIndex < owned.length) {
            typeChecked[app.settings.carTypeIndex] = true;
        }


        adapter = new CheckAdapter(this, owned, typeChecked);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }
/*提交选中的车型*/
    private void showErrorOrDefault() {
        // Takes the first checked row. If none is checked, selectedIndex keeps its previous value,
        // which is 0 at the start.
        for (int i = 0; i < typeChecked.length; i++) {
            if (typeChecked[i]) {
                selectedIndex = i;
                break;
            }
        }


        httpRequest = new HttpRequest((byte) 34,
                "http://app.carservice.example/jeecg/kqCarInfoController.do?settingCarType",
                RequestParams.carTypeParams(app.settings, selectedIndex), this);
    }

    final void hideKeyboard() {
        showToast("操作成功");
        // Updated only after success, so a rejected save keeps the old type.
        app.settings.carTypeIndex = selectedIndex;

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
            case 34:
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
/*创建*/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_service_set_car_type);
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
            // Setting the tapped row and clearing all the others means that after any tap exactly
            // one row is checked.
            for (int i = 0; i < typeChecked.length; i++) {
                if (i == position) {
                    typeChecked[i] = true;
                } else {
                    typeChecked[i] = false;
                }
            }


            adapter.notifyDataSetChanged();
        }
    
     
    }
}
