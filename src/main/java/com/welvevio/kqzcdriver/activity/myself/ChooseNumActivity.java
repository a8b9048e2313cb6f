/*
 * Lets the driver choose one work number from a list supplied by the server and enter a
 * recommender id, then submits both. On create it requests the work numbers as type 122, and the
 * change button repeats that request. onSuccess parses each reply and posts message 0, 1 or 2 to
 * ChooseNumHandler, or shows the server's message through setError. bindWorkNoList allocates
 * checkedStates for the adapter, and onItemClick keeps one row checked. The title's OK button
 * fills relationRequest from the checked row and sends type 120. onRelationSuccess then stores the
 * work number in app.userInfo and opens the payment screen.
 */
package com.welvevio.kqzcdriver.activity.myself;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.activity.SuperActivity;
import com.welvevio.kqzcdriver.adapter.CheckAdapter;
import com.welvevio.kqzcdriver.model.RegisterForm;
import com.welvevio.kqzcdriver.protocol.RequestParams;
import com.welvevio.kqzcdriver.protocol.ResponseParser;
import com.welvevio.kqzcdriver.response.RecommendInfoResult;
import com.welvevio.kqzcdriver.response.SimpleResult;
import com.welvevio.kqzcdriver.response.WorkNoListResult;
import com.welvevio.kqzcdriver.wxapi.WXPayEntryActivity;
import com.lyuzhuo.net.http.HttpRequest;

/**
 * 选择工牌号界面
 */
public class ChooseNumActivity extends SuperActivity implements AdapterView.OnItemClickListener {
    private ChooseNumHandler handler = new ChooseNumHandler(this); // 处理服务器回应后的界面更新
    private Button changeButton;
    private ListView workNoListView;
    private EditText recommendIdEdit;
    private RecommendInfoResult recommendInfo; // 推荐人信息
    private WorkNoListResult workNoList; // 工牌号列表
    /**
     * Holds one flag per entry of workNoList.workNos and has the same length. It is null until
     * bindWorkNoList runs, all false until a row is tapped, and has exactly one true flag after a
     * tap.
     */
    private boolean[] checkedStates; // 勾选状态数组
    private CheckAdapter workNoAdapter; // 绑定工牌号列表适配器
    /**
     * Reused for every submission; each OK press overwrites userNo, recommendNo and workNo before
     * the request is sent.
     */
    private RegisterForm relationRequest = new RegisterForm(); // 联结工号的请求数据包

    /**
     * Requests the user's work numbers as type 122. It is called from onCreate and again from the
     * change button, and each reply replaces workNoList in onSuccess.
     */
    private void initScreenMetrics() {
        //获取工牌号列表
        httpRequest = new HttpRequest(
                (byte) 122,
                "http://app.driver-service.example/jeecg/kqUseInfoController.do?getUserNoList",
                RequestParams.workNoListParams(app.userInfo),
                this);
    }

    /**
     * Title bar setup: a back button, a title, and a right button labelled with the OK string,
     * whose clicks onClick routes to hideKeyboard.
     */
    private void onDownloadFailed() {
        initBackButton();
        showTitle("推荐人和工号");
        initRightButton(resources.getString(R.string.OK));
    }

    /**
     * The list and the change button both use this activity as their listener, so their events
     * reach onItemClick and onClick.
     */
    private void showErrorOrDefault() {
        recommendIdEdit = (EditText) findViewById(R.id.editTextRecommendId);
        //多个工号列表显示
        workNoListView = (ListView) findViewById(R.id.listViewMyId);
        workNoListView.setOnItemClickListener(this);
        changeButton = (Button) findViewById(R.id.buttonChange);
        changeButton.setOnClickListener(this);
    }

    /**
     * 点击确定，提交推荐人和选中的工号
     */
    private void hideKeyboard() {
        // Stays empty if the list has not loaded or no row is checked, and the request is then
        // sent with an empty work number.
        String workNo = "";
        // The do/while(false) is a block that break can leave early when workNoList, its workNos
        // or checkedStates is null.
        do {
            if (workNoList == null || workNoList.workNos == null || checkedStates == null) {
                break;
            }
            // Takes the first checked entry; for example, flags {false, true, false} select
            // workNos[1].
            for (int i = 0; i < workNoList.workNos.length; ++i) {
                if (checkedStates[i]) {
                    workNo = workNoList.workNos[i];
                    break;
                }
            }
        } while (false);
        // The input is trimmed, so whitespace-only text becomes an empty recommender id.
        String recommendNo = recommendIdEdit.getText().toString().trim();
        relationRequest.userNo = app.userInfo.userNo;
        relationRequest.recommendNo = recommendNo;
        relationRequest.workNo = workNo;

        // The three assignments above must come first because relationParams is built from
        // relationRequest; the reply is matched in onSuccess as type 120.
        httpRequest = new HttpRequest((byte) 120,
                "http://app.driver-service.example/jeecg/kqUseInfoController.do?relationNo",
                RequestParams.relationParams(relationRequest),
                this);
    }

    /**
     * 显示确认提示
     */
    final void onRelationSuccess() {
        // Copies the submitted work number into the shared user info, then opens the payment
        // screen with type 1 and closes this screen.
        app.userInfo.workNo = relationRequest.workNo;
        showToast("设置成功");
        openActivityWithType(WXPayEntryActivity.class, 1); // 进入缴费界面
        finish();
    }

    /**
     * 如果推荐电话不为空，显示
     */
    final void fillRecommendId() {
        if (recommendInfo.recommendId.length() > 0) {
            recommendIdEdit.setText(recommendInfo.recommendId);
            // Moves the cursor to the end of the filled text; for an 11-character id that is index
            // 11.
            recommendIdEdit.setSelection(recommendInfo.recommendId.length());
        }
    }

    /**
     * 显示（多个）工牌号列表
     */
    final void bindWorkNoList() {
        // A fresh, all-false array sized to the new list, so any earlier selection is dropped when
        // a list is bound.
        checkedStates = new boolean[workNoList.workNos.length];
        workNoAdapter = new CheckAdapter(this, workNoList.workNos, checkedStates);
        workNoListView.setAdapter(workNoAdapter);
    }

    @Override
    protected void initViews() {
        onDownloadFailed();
        showErrorOrDefault();
    }

    @Override
    public void onSuccess(byte requestType, String httpResult) {
        super.onSuccess(requestType, httpResult);

        // In every case a parse exception is reported through setError with the exception text,
        // and a false success flag shows the server's message; only success posts to the handler.
        switch (requestType) {
            case 126: // 获取推荐人信息
                try {
                    recommendInfo = ResponseParser.parseRecommendInfo(httpResult);
                    if (recommendInfo.success) {
                        handler.sendEmptyMessage(0);
                    } else {
                        setError(recommendInfo.message);
                    }
                } catch (Exception e) {
                    setError("数据错误" + e.toString());
                    e.printStackTrace();
                }
                break;

            case 122: // 获取工牌号列表
                try {
                    workNoList = ResponseParser.parseWorkNoList(httpResult);
                    if (workNoList.success) {
                        handler.sendEmptyMessage(1);
                    } else {
                        setError(workNoList.message);
                    }
                } catch (Exception e) {
                    setError("数据错误" + e.toString());
                    e.printStackTrace();
                }
                break;

            case 120: // 联结工号
                try {
                    SimpleResult relationResult = ResponseParser.parseSimpleResult(httpResult);
                    if (relationResult.success) {
                        handler.sendEmptyMessage(2);
                    } else {
                        setError(relationResult.message);
                    }
                } catch (Exception e) {
                    setError("数据错误" + e.toString());
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v == changeButton) { //点击更换工号
            initScreenMetrics();
        } else if (v == buttonTitleRight) // 点击确定按钮
        {
            hideKeyboard();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_num);

        initViews(); //初始化界面
        initScreenMetrics(); //向服务器发出获取工牌号的请求
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Drops pending handler messages so none reach the views after the activity is destroyed.
        handler.removeCallbacksAndMessages(null); // 去除所有Callbacks和Messages
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent == workNoListView) {
            // Single choice: the tapped position becomes the only true flag. For example, tapping
            // position 2 of four rows gives {false, false, true, false}.
            for (int i = 0; i < checkedStates.length; ++i) {
                if (i == position) {
                    checkedStates[i] = true;
                } else {
                    checkedStates[i] = false;
                }
            }

            // Tells the adapter to redraw the rows with the updated flags.
            workNoAdapter.notifyDataSetChanged();
        }
    }
}
