/*
 * Provides the driver's order-acceptance settings screen: voice, system assignment, automatic
 * acceptance and its maximum distance. All settings are read from and written to the
 * UserSetDataManager singleton. initViews restores the auto-accept state, and reload restores
 * voice and system assignment. The stored distance is a 1-based kilometre count, while
 * DISTANCE_OPTIONS is 0-based, so every conversion subtracts or adds one.
 */
package com.welvevio.kqzcdriver.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.welvevio.kqzcdriver.R;
import com.welvevio.kqzcdriver.app.MyApplication;
import com.welvevio.kqzcdriver.manage.UserSetDataManager;
import com.welvevio.kqzcdriver.utils.DialogHelp;

public class AcceptOrderActivity extends BaseActivity {
    /**
     * Holds five labels; index i shows stored distance i+1, so a stored 3 reads index 2, "3公里".
     */
    public static final String[] DISTANCE_OPTIONS = {"1公里", "2公里", "3公里", "4公里", "5公里"};
    @BindView(R.id.systemAssignSwitch)
    ImageView systemAssignSwitch;
    @BindView(R.id.voiceSwitch)
    ImageView voice;
    @BindView(R.id.onOff)
    ImageView onOff;
    @BindView(R.id.acceptDist)
    TextView acceptDist;
    @BindView(R.id.acceptDistLL)
    View acceptDistLL;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_accept_order;
    }

    @Override
    protected void initTitle() {
        setTitleText("接单设置");
    }

    @Override
    protected void initViews() {

        // The distance row is only forced visible when auto-accept is on; otherwise it keeps the
        // visibility set by the layout.
        if (UserSetDataManager.getInstance().isAutoAcceptOrder()) {
            onOff.setSelected(true);
            acceptDistLL.setVisibility(View.VISIBLE);
            // The stored distance must be between 1 and 5, or this index falls outside the array.
            acceptDist.setText(DISTANCE_OPTIONS[UserSetDataManager.getInstance().getAutoAcceptDistance() - 1]);
        }
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

    }

    @Override
    protected void reload() {
        voice.setSelected(UserSetDataManager.getInstance().isOpenVoice());
        systemAssignSwitch.setSelected(UserSetDataManager.getInstance().isSystemAssign());
    }

    @OnClick({R.id.systemAssignSwitch, R.id.voiceSwitch, R.id.onOff, R.id.acceptDistLL})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.onOff:
                toggleOnOff();
                break;
            case R.id.voiceSwitch:
                voice.setSelected(!voice.isSelected());
                UserSetDataManager.getInstance().setOpenVoice(voice.isSelected(), true);
                break;
            case R.id.systemAssignSwitch:
                //出车状态下不允许切换系统派单
                if (MyApplication.driverOnline) {
                    showLongToast("请在收车状态下操作");
                } else {
                    systemAssignSwitch.setSelected(!systemAssignSwitch.isSelected());
                    UserSetDataManager.getInstance().setSystemAssign(systemAssignSwitch.isSelected(), true);
                }
                break;
            case R.id.acceptDistLL:
                showDistanceDialog();
                break;
        }
    }

    private void toggleOnOff() {
        // Turning the option on saves nothing yet. The setting is only stored when a distance is
        // picked in the dialog.
        final boolean on = !onOff.isSelected();
        onOff.setSelected(on);

        if (on) {
            acceptDistLL.setVisibility(View.VISIBLE);
            showDistanceDialog();
        } else {
            acceptDistLL.setVisibility(View.GONE);
            // Turning it off saves at once and keeps the previous distance, so re-enabling
            // preselects it.
            UserSetDataManager.getInstance().setAutoAccept(on, UserSetDataManager.getInstance().getAutoAcceptDistance(), true);
        }
    }

    private void showDistanceDialog() {
        // Preselects the stored distance minus one. setCancelable(false) on the shown dialog stops
        // the back key from dismissing it.
        DialogHelp.createOptionalCancelSingleChoiceDialog(this, "选择最大自动接单距离:", DISTANCE_OPTIONS,
                UserSetDataManager.getInstance().getAutoAcceptDistance() - 1,
                false, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // which is 0-based, so picking "4公里" (which = 3) stores 4 and enables
                        // auto-accept.
                        UserSetDataManager.getInstance().setAutoAccept(true, which + 1, true);
                        acceptDist.setText(DISTANCE_OPTIONS[which]);
                    }
                }).show().setCancelable(false);
    }
}
