package com.welvevio.kqzcdriver.activity.myself;

import android.widget.CompoundButton;

/**
 * Choosing intercity orders clears the other two order types: one type is taken at a time.
 */
class CityLineCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final ReceiveOrderTypeSettingActivity activity;

    CityLineCheckListener(ReceiveOrderTypeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.normalTypeRadio.setChecked(false);
            activity.specialLineRadio.setChecked(false);
        }
    }
}
