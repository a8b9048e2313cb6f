package com.welvevio.kqzcdriver.activity.myself;

import android.widget.CompoundButton;

/**
 * Choosing normal orders clears the other two order types: one type is taken at a time.
 */
class NormalTypeCheckListener implements CompoundButton.OnCheckedChangeListener {
    private final ReceiveOrderTypeSettingActivity activity;

    NormalTypeCheckListener(ReceiveOrderTypeSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            activity.specialLineRadio.setChecked(false);
            activity.cityLineRadio.setChecked(false);
        }
    }
}
